package com.example.midalin;

/**
 * Plain holder for the client-owner row: the phone entry of the owner that this phone is the
 * client of. The ID stays 0 until the server confirms the registration.
 */
public class TableClientOwner {
    int _id;
    String _key;
    String _password;
    String _phone;
    String _block_phone1;
    String _block_phone2;

    // constructor
    public TableClientOwner(int id, String key, String password, String phone, String block_phone1, String block_phone2){
        this._id = id;
        this._key = key;
        this._password = password;
        this._phone = phone;
        this._block_phone1 = block_phone1;
        this._block_phone2 = block_phone2;
    }
    // getting ID
    public int getID(){
        return this._id;
    }
    public void SetID(int ID) {this._id=ID;}
    // getting key
    public String getKey(){
        return this._key;
    }
    // getting password
    public String getPassword(){
        return this._password;
    }
    // getting owner phone
    public String getPhone(){
        return this._phone;
    }
    // getting block phone 1
    public String getBlockPhone1(){
        return this._block_phone1;
    }
    // getting block phone 2
    public String getBlockPhone2(){
        return this._block_phone2;
    }
}
