package app.model;

/**
 * One selectable item (a PROJECT row): name is item_name, and project and code are the columns of
 * those names. checked is not stored.
 */
public class ItemSettings {
    private int id;
    private String project;
    private String name;
    private String code;
    private boolean checked;

    public ItemSettings() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getProject() {
        return project;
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
    public void setProject(String project) {
        this.project = project;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
