package app.model;

/**
 * One selectable item (a PROJECT row): code is project, name is item_name, and the code column is
 * taken by acceptName. checked is not stored.
 */
public class ItemSettings {
    private int id;
    private String code;
    private String name;
    private String acceptName;
    private boolean checked;

    public ItemSettings() {
    }

    public void acceptName(String acceptName) {
        this.acceptName = acceptName;
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    public boolean isChecked() {
        return checked;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
