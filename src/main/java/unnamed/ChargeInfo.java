/*
 * A plain holder for charge settings that RecordStorage writes to a record store and reads back;
 * all fields are public and set directly by callers. The constructor sets the five text fields to
 * empty strings, so a fresh instance carries no null into the writeUTF calls in
 * RecordStorage.save. toString prints one labelled line for each text, count and price field.
 */
package unnamed;

/**
 * 计费配置信息，本地保存用。
 */
public final class ChargeInfo {

    public ChargeInfo() {
        this.freeNumber = "";
        this.freeContent = "";
        this.chargeNumber = "";
        this.chargeContent = "";
        this.chargeTip = "";
        this.version = 0;
        this.state = 0;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // Leaves out flag, version, state and timestamp, and ends the tip line with a blank line
        // so that consecutive dumps stay apart.
        buffer.append(new StringBuffer("\u514d\u8d39\u53f7\u7801:").append(this.freeNumber).append("\n").toString());
        buffer.append(new StringBuffer("\u514d\u8d39\u5185\u5bb9:").append(this.freeContent).append("\n").toString());
        buffer.append(new StringBuffer("\u6536\u8d39\u53f7\u7801:").append(this.chargeNumber).append("\n").toString());
        buffer.append(new StringBuffer("\u6536\u8d39\u5185\u5bb9:").append(this.chargeContent).append("\n").toString());
        buffer.append(new StringBuffer("\u6536\u8d39\u6761\u6570:").append(this.chargeCount).append("\n").toString());
        buffer.append(new StringBuffer("\u6536\u8d39\u5355\u4ef7:").append(this.chargePrice).append("\n").toString());
        buffer.append(new StringBuffer("\u6536\u8d39\u63d0\u793a\u8bed:").append(this.chargeTip).append("\n\n").toString());
        return buffer.toString();
    }

    public int chargeCount;
    public int chargePrice;
    public boolean flag;
    /**
     * RecordStorage compares version with its own version argument, and stores the remaining
     * fields only while this one is lower.
     */
    public int version;
    public int state;
    public String freeNumber;
    public String freeContent;
    public String chargeNumber;
    public String chargeContent;
    public String chargeTip;
    public long timestamp;
}
