/*
 * Mutable label record with a position, an index, a display name, optional text and a numeric
 * kind; the constructors that take a type name derive kind from that name.
 */
package cn.o.config;

public final class LabelInfo {

    public String label = null;
    public int index = 0;
    public String text = "";
    public int posX = 0;
    public int posY = 0;
    public String type = "";
    public int kind = 0;

    public LabelInfo() {
        label = "";
        index = 0;
        text = "";
        posX = 0;
        posY = 0;
        kind = 0;
    }

    /**
     * Takes kind directly and leaves text and type as empty strings.
     */
    public LabelInfo(int x, int y, String name, int id, int labelKind) {
        label = name;
        index = id;
        posX = x;
        posY = y;
        kind = labelKind;
    }

    /**
     * Maps typeName to kind: UnitLabelEx gives 2, EntityLabel 1, BusStation 3 and any other name
     * 0; a null typeName throws NullPointerException at equals.
     */
    public LabelInfo(int x, int y, String name, int id, String typeName) {

        label = name;
        index = id;
        posX = x;
        posY = y;
        type = typeName;
        if (type.equals("UnitLabelEx"))
            kind = 2;
        else if (type.equals("EntityLabel"))
            kind = 1;
        else if (type.equals("BusStation")) {
            kind = 3;
        } else
            kind = 0;
    }

    /**
     * Uses the same kind mapping as the constructor above; for example, typeName EntityLabel
     * yields kind 1.
     */
    public LabelInfo(int id, String name, String typeName, String uuid, int x, int y) {
        label = name;
        index = id;
        // Concatenation turns a null uuid into the text "null" instead of keeping a null.
        text = ("" + uuid);
        posX = x;
        posY = y;
        this.type = typeName;
        if (this.type.equals("UnitLabelEx"))
            kind = 2;
        else if (this.type.equals("EntityLabel"))
            kind = 1;
        else if (this.type.equals("BusStation")) {
            kind = 3;
        } else
            kind = 0;
    }

}
