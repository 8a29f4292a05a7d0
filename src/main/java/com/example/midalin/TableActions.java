package com.example.midalin;

/**
 * Plain holder for one row of an entry's action list: its image and its text.
 */
public class TableActions {
    int _image;
    String _text;

    // constructor
    public TableActions(int image, String text){
        this._image = image;
        this._text = text;
    }
    // getting image
    public int getImage(){
        return this._image;
    }
    // getting text
    public String getText(){
        return this._text;
    }
}
