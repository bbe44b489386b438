/*
 * Holds one row of a trains-between-stations answer. Every field is set once by the constructor
 * and then only read through getters. All values are kept as the strings they were given, times
 * and the '0'/'1' flag strings included. Turning runon into day names, or trClass into class
 * names, is therefore left to whatever displays the row.
 */
package ralveno.trainlivestatus;

/**
 * One train between two stations, as TbsResultActivity lists it. runon and trClass hold the '0'/'1' flags.
 */
public class TBS {
    private String trNo;
    private String trName;
    private String trType;
    private String runon;
    private String stNameF;
    private String stCodeF;
    private String arr;
    private String stNameT;
    private String stCodeT;
    private String dep;
    private String travalTime;
    private String source;
    private String des;
    private String trClass;

    /**
     * Fourteen positional String arguments, so a swapped pair compiles without complaint. The
     * order is: number, name, type, runon, from-station name and code, arr, to-station name and
     * code, dep, travalTime, source, des, trClass.
     */
    public TBS(String trNo, String trName, String trType, String runon, String stNameF, String stCodeF, String arr, String stNameT, String stCodeT, String dep, String travalTime, String source, String des, String trClass) {
        this.trNo = trNo;
        this.trName = trName;
        this.trType = trType;
        this.runon = runon;
        this.stNameF = stNameF;
        this.stCodeF = stCodeF;
        this.arr = arr;
        this.stNameT = stNameT;
        this.stCodeT = stCodeT;
        this.dep = dep;
        this.travalTime = travalTime;
        this.source = source;
        this.des = des;
        this.trClass = trClass;
    }

    public String getTrNo() {
        return trNo;
    }

    public String getTrName() {
        return trName;
    }

    public String getTrType() {
        return trType;
    }

    public String getRunon() {
        return runon;
    }

    public String getStNameF() {
        return stNameF;
    }

    public String getStCodeF() {
        return stCodeF;
    }

    public String getArr() {
        return arr;
    }

    public String getStNameT() {
        return stNameT;
    }

    public String getStCodeT() {
        return stCodeT;
    }

    public String getDep() {
        return dep;
    }

    public String getTravalTime() {
        return travalTime;
    }

    public String getSource() {
        return source;
    }

    public String getDes() {
        return des;
    }

    public String getTrClass() {
        return trClass;
    }
}
