/*
 * Pairs a display label with a value string; the int constructor stores the number as decimal
 * text.
 */
package app.data;

public class KeyValue {
    public String value, label;

    public KeyValue(String k, String v, int i) {
    	this.label=v;
        this.value = String.valueOf(i);
    }
    public KeyValue(String k, String v, String val) {
       this.label=v;
       this.value = val;
  }

}
