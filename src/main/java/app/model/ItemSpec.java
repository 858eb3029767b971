package app.model;

/**
 * One row of the totals: name is the diameter, index the total mode, count the unit system and
 * priority the piece count.
 */
public class ItemSpec {
    private String name;
    private int index;
    private int count;
    private int priority;
    private double volume;
    private double weight;

    public ItemSpec() {
    }

    /***********Getter**********/
    public String getName() {
        return name;
    }
    public int getIndex() {
        return index;
    }
    public int getCount() {
        return count;
    }
    public int getPriority() {
        return priority;
    }
    public double getVolume() {
        return volume;
    }
    public double getWeight() {
        return weight;
    }
    /****************Setter**************/
    public void setName(String name) {
        this.name = name;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setVolume(double volume) {
        this.volume = volume;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
}
