/*
 * Maps each EnumType to the full generic Type of the BaseModel wrapper that Gson parses a
 * decrypted response into.
 */
package com.syvitia.note.core.httprequest.model;

import com.google.gson.reflect.TypeToken;
import com.syvitia.note.core.module.account.model.InitInfo;
import com.syvitia.note.core.module.account.model.LoginInfo;

import java.lang.reflect.Type;

public class TypeTokenTransform {
    public static Type getTypeToken(EnumType type){
        Type tType=null;
        switch (type){
            case regist:
                // The anonymous TypeToken subclass keeps the LoginInfo argument that erasure would
                // otherwise drop.
                tType = new TypeToken<BaseModel<LoginInfo>>() {}.getType();
                break;
            case init:
                tType=new TypeToken<BaseModel<InitInfo>>(){}.getType();
                break;
        }
        return tType;
    }
    public enum EnumType {
        init, regist
    }
}
