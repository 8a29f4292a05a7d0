package com.example.midalin;

/**
 * Plain holder for one computer or phone row. Type 0 is a computer and type 1 a phone.
 */
public class TableComputers {
    int _index; //local ID
    int _id;
    int _owner_id;
    int _type;
    String _registration_key;
    String _name;
    String _password;
    String _description;
    String _user_phone;
    long _last_activity;
    long _last_check;
    String _block_phone1;
    String _block_phone2;

    // constructor
    public TableComputers(int index, int id, int owner_id, int type, String registration_key,
                          String name, String password, String description, String user_phone,
                          long last_activity, long last_check, String block_phone1, String block_phone2){
        this._index = index;
        this._id = id;
        this._owner_id = owner_id;
        this._type = type;
        this._registration_key = registration_key;
        this._name = name;
        this._password = password;
        this._description = description;
        this._user_phone = user_phone;
        this._last_activity = last_activity;
        this._last_check = last_check;
        this._block_phone1 = block_phone1;
        this._block_phone2 = block_phone2;
    }
    // getting ID
    public int getID(){
        return this._id;
    }
    // getting owner ID
    public int getOwnerID(){
        return this._owner_id;
    }
    // getting type ID
    public int getTypeID(){
        return this._type;
    }
    // getting registration key
    public String getRegistartionKey(){
        return this._registration_key;
    }
    // getting name
    public String getName(){
        return this._name;
    }
    // getting password
    public String getPassword(){
        return this._password;
    }
    // getting description
    public String getDescription(){
        return this._description;
    }
    // getting user phone
    public String getUserPhone(){
        return this._user_phone;
    }
    // getting last activity
    public long getLastActivity(){
        return this._last_activity;
    }
    // getting last check
    public long getLastCheck(){
        return this._last_check;
    }
    public void SetLastCheck(long l) {this._last_check=l;}
    // getting block phone 1
    public String getBlockPhone1(){
        return this._block_phone1;
    }
    // getting block phone 2
    public String getBlockPhone2(){
        return this._block_phone2;
    }
}
