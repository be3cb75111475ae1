// Stand-in for the dou361 update library (not served): turns the check URL's response into an
// Update (or null).
package com.dou361.update;

public interface ParseData {

    Object parse(String httpResponse);
}
