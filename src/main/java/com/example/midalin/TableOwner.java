package com.example.midalin;

/**
 * Plain holder for one owner row. Fields are package-private, so code in this package can bypass
 * the setters, and no value is checked.
 */
public class TableOwner {
    int _owner_id;
    String _owner_name;
    String _owner_phone;
    String _owner_full_phone;
    String _owner_email;
    String _owner_password;
    // constructor
    public TableOwner(int id, String strName, String strPass, String phone, String phonefull, String email){
        this._owner_id = id;
        this._owner_name = strName;
        this._owner_phone = phone;
        this._owner_full_phone = phonefull;
        this._owner_email =email;
        this._owner_password = strPass;
    }
    // getting ID
    public int getID(){
        return this._owner_id;
    }
    public void SetID(int ID) {this._owner_id=ID;}
    // getting owner name
    public String getName(){
        return this._owner_name;
    }
    // setting owner name
    public void setName(String val){
        this._owner_name = val;
    }
    // getting owner password
    public String getPassword(){
        // Returns the password exactly as stored; this class does not transform it.
        return this._owner_password;
    }
    // setting owner password
    public void setPassword(String val){
        this._owner_password = val;
    }
    // getting owner phone
    public String getPhone(){
        return this._owner_phone;
    }
    // setting owner phone
    public void setPhone(String p){
        this._owner_phone = p;
    }
    // getting owner users_full_phone
    public String getFullPhone(){
        return this._owner_full_phone;
    }
    // setting owner users_full_phone
    public void setFullPhone(String p){
        this._owner_full_phone = p;
    }
    // getting owner email
    public String getEmail(){
        return this._owner_email;
    }
    // setting owner email
    public void setEmail(String val){
        this._owner_email = val;
    }
}
