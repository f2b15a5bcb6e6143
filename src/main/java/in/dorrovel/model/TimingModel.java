/*
 * Serializable opening times as string lists per weekday, plus combined weekday and weekend lists;
 * any list left unset stays null.
 */
package in.dorrovel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TimingModel implements Serializable {
    public ArrayList<String> thursday;
    public ArrayList<String> tuesday;
    public ArrayList<String> wednesday;

    public ArrayList<String> sunday;
    public ArrayList<String> monday;

    public ArrayList<String> weekday;

    public ArrayList<String> weekend;

    public ArrayList<String> saturday;
    public ArrayList<String> friday;




}
