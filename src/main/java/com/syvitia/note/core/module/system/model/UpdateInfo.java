/*
 * Response model holding one nested Version with number, content, url and an int type.
 */
package com.syvitia.note.core.module.system.model;

public class UpdateInfo {

    public Version version;

    public class Version{

        public String number;
        public String content;
        public String url;
        public int type;
    }
}
