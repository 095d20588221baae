/*
 * Simple XML maps the text content of an lpd_id element to value.
 */
package ru.welsavia.admodule.parse;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "lpd_id")
public final class Lpdid {
    @Text
    String value;

    public String  getValue() {
        return value;
    }
}
