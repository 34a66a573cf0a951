// Stand-in for the maker's library (not served by any registry): an HTTP header's name and value.
package com.comcast.cim.httpcomponentsandroid.message;

public class BasicHeader {
    private final String name;
    private final String value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
