/*
 * Close-action values, each carrying lowercase text returned by toString; Ad's click-through
 * handling compares against YES.
 */
package ru.welsavia.admodule;

public enum AdCloseEnum {
    YES("yes"),
    NO("no"),
    PAUSE("pause");

    private final String text;

    AdCloseEnum(String text) {
        this.text = text;
    }
    @Override
    public String toString() {
        return text;
    }
}
