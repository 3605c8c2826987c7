/*
 * Plain holder for a text and a fallback text, both public and unchecked.
 */
package app.model;

public class LabelPair {

    public String text;

    public String fallbackText;
}
