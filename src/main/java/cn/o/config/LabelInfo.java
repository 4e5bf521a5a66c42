package cn.o.config;

public final class LabelInfo {

    public String label = null;
    public int index = 0;
    public String text = "";
    public int posX = 0;
    public int posY = 0;
    public String type = "";
    public int kind = 0;

    /**
     * Unlike the other constructors, label starts as an empty string here rather than null.
     */
    public LabelInfo() {
        label = "";
        index = 0;
        text = "";
        posX = 0;
        posY = 0;
        kind = 0;
    }

    public LabelInfo(int posx, int posy, String str, int ind, int kd) {
        label = str;
        index = ind;
        posX = posx;
        posY = posy;
        kind = kd;
    }

    /**
     * Kind is derived from the type name: UnitLabelEx gives 2, EntityLabel 1, BusStation 3,
     * anything else 0. A null type throws.
     */
    public LabelInfo(int posx, int posy, String str, int ind, String tp) {

        label = str;
        index = ind;
        posX = posx;
        posY = posy;
        type = tp;
        if (type.equals("UnitLabelEx"))
            kind = 2;
        else if (type.equals("EntityLabel"))
            kind = 1;
        else if (type.equals("BusStation")) {
            kind = 3;
        } else
            kind = 0;
    }

    public LabelInfo(int ind, String str, String tp, String txt, int posx, int posy) {
        label = str;
        index = ind;
        // Concatenation turns a null txt into the text "null" instead of keeping a null.
        text = ("" + txt);
        posX = posx;
        posY = posy;
        this.type = tp;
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
