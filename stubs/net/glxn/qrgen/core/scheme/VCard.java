/*
 * Stand-in for net.glxn.qrgen.core.scheme.VCard, which the served qrgen core 2.0 does not have. It
 * hands on to the served net.glxn.qrgen.core.vcard.VCard and adds the NOTE field.
 */
package net.glxn.qrgen.core.scheme;

public class VCard extends net.glxn.qrgen.core.vcard.VCard {

    private String note;

    public VCard(String name) {
        super(name);
    }

    public VCard setNote(String note) {
        this.note = note;
        return this;
    }

    @Override
    public String toString() {
        String text = super.toString();
        if (note == null) {
            return text;
        }
        int end = text.lastIndexOf("END:VCARD");
        return text.substring(0, end) + "NOTE:" + note + "\n" + text.substring(end);
    }
}
