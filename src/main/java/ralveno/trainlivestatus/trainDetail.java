/*
 * One stop of a route: four strings and two int counts, day and dis. All are set once; the getters
 * box the counts to Integer.
 */
package ralveno.trainlivestatus;

/**
 * One station of a train's route, as TrainSchaduleActivity lists it.
 */
public class trainDetail {
    private String stCode;
    private String stName;
    private String arr;
    private String dep;
    private int day;
    private int dis;

    public trainDetail(String stCode, String stName, String arr, String dep, int day, int dis) {
        this.stCode = stCode;
        this.stName = stName;
        this.arr = arr;
        this.dep = dep;
        this.day = day;
        this.dis = dis;
    }

    public String getStCode() {
        return stCode;
    }

    public String getStName() {
        return stName;
    }

    public String getArr() {
        return arr;
    }

    public String getDep() {
        return dep;
    }

    /**
     * Boxed on return, so comparing two results with == compares objects, not numbers.
     */
    public Integer getDay() {
        return day;
    }

    public Integer getDis() {
        return dis;
    }
}
