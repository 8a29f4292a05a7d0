package com.example.midalin;

/**
 * Plain holder for one data row: a report that a computer sent about itself.
 */
public class TableDatas {
    int _index; //local ID
    String _registration_key;
    String _computer_name;
    int _type;
    int _process_id;
    String _process_name;
    String _process_description;
    String _owner_phone;
    long _report_time;
    int _read;
    int _deleted;

    // constructor
    public TableDatas(int index, String registration_key, String computer_name, int type,
                      int process_id, String process_name, String process_description,
                      String owner_phone, long report_time, int read, int deleted){
        this._index = index;
        this._registration_key = registration_key;
        this._computer_name = computer_name;
        this._type = type;
        this._process_id = process_id;
        this._process_name = process_name;
        this._process_description = process_description;
        this._owner_phone = owner_phone;
        this._report_time = report_time;
        this._read = read;
        this._deleted = deleted;
    }
    // getting ID
    public int getIndex(){
        return this._index;
    }
    // getting registration key
    public String getRegistartionKey(){
        return this._registration_key;
    }
    // getting computer name
    public String getComputerName(){
        return this._computer_name;
    }
    // getting type ID
    public int getTypeID(){
        return this._type;
    }
    // getting Process ID
    public int getProcessID(){
        return this._process_id;
    }
    // getting Process Name
    public String getProcessName(){
        return this._process_name;
    }
    // getting Process Description
    public String getProcessDescription(){
        return this._process_description;
    }
    // getting owner phone
    public String getOwnerPhone(){
        return this._owner_phone;
    }
    // getting report time
    public long getReportTime(){
        return this._report_time;
    }
    // getting read flag
    public int getIsRead(){
        return this._read;
    }
    // getting deleted flag
    public int getIsDeleted(){
        return this._deleted;
    }
}
