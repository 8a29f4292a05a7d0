/*
 * Holds one task record as plain mutable fields, with no validation anywhere. The constructor
 * takes the identity, process and timing values, while the message and the server-side task ID
 * start as an empty string and 0 and are filled in later through their setters.
 */
package com.example.midalin;

public class TableTask {
    int _index; //local ID
    String _registration_key;
    /**
     * _changed_by_phone is set only by the constructor, since the class has no getter or setter
     * for it.
     */
    String _changed_by_phone;
    int _type;
    int _process_id;
    String _process_name;
    int _handletype;
    long _report_time;
    long _start_time;
    long _end_time;
    /**
     * _duration is stored as given and is never derived from _start_time and _end_time, so
     * changing either time leaves it untouched.
     */
    long _duration;
    String _message;
    /**
     * Reads 0 from construction until SetTaskIDOnServer stores another value, so a caller can only
     * tell whether a server ID was recorded by comparing against 0.
     */
    int _iTaskIDOnServer;

    // constructor
    public TableTask(int index, String registration_key, String changed_by_phone,
                     int type, int process_id, String process_name, int handletype,
                     long report_time, long start_time, long end_time,
                     long duration){
        this._index = index;
        this._registration_key = registration_key;
        this._changed_by_phone = changed_by_phone;
        this._type = type ;
        this._process_id = process_id;
        this._process_name = process_name;
        this._handletype = handletype;
        this._report_time = report_time;
        this._start_time = start_time;
        this._end_time = end_time;
        this._duration = duration;
        // The message starts as an empty string rather than null, so getMessage returns a non-null
        // string until SetMessage is given something else.
        this._message = "";
        this._iTaskIDOnServer = 0;
    }
    // getting ID
    public int getIndex(){
        return this._index;
    }
    public void SetIndex(int ID) {this._index=ID;}
    // getting type ID
    public int getTypeID(){
        return this._type;
    }
    public void SetTypeID(int ID) {this._type=ID;}
    // getting registration key
    public String getRegistartionKey(){
        return this._registration_key;
    }
    // setting Registartion Key
    public void setRegistartionKey(String val){
        this._registration_key = val;
    }
    // getting Process ID
    public int getProcessID(){
        return this._process_id ;
    }
    // setting Process ID
    public void setProcessID(int val){
        this._process_id = val;
    }
    // getting Process Name
    public String getProcessName(){
        return this._process_name;
    }
    // setting Process Name
    public void setProcessName(String val){
        this._process_name = val;
    }
    // getting handle type
    public int getHandleID(){
        return this._handletype;
    }
    public void SetHandleID(int ID) {this._handletype=ID;}
    // getting report time
    public long getReportTime(){
        return this._report_time;
    }
    public void SetReportTime(long l) {this._report_time=l;}
    // getting start time
    public long getStartTime(){
        return this._start_time;
    }
    public void SetStartTime(long l) {this._start_time=l;}
    // getting end time
    public long getEndTime(){
        return this._end_time;
    }
    public void SetEndTime(long l) {this._end_time=l;}
    // getting duration
    public long getDuration(){
        return this._duration;
    }
    /**
     * Overwrites the stored duration independently of the start and end times, so a caller that
     * changes the times must keep this value in step itself.
     */
    public void SetDuration(long l) {this._duration=l;}
    // getting task ID on server
    public int getTaskIDOnServer(){
        return this._iTaskIDOnServer;
    }
    public void SetTaskIDOnServer(int ID) {this._iTaskIDOnServer=ID;}
    // getting message
    public String getMessage(){
        return this._message;
    }
    public void SetMessage(String str) {this._message=str;}
}
