/*
 * Mutable row holder filled field by field through setters and read back through getters, with no
 * checks and no derived values. A new instance holds 0, null and false until set, so a row read
 * without some column keeps those defaults.
 */
package app.model;

/**
 * One PROJECT or TEMPLATE_MODULE row: projectName is project, group is _group, moduleName is
 * module_name, description is des, itemName is item_name, bbsJson is bbs (JSON), and code,
 * quantity and version are the columns of those names. checked is not stored.
 */
public class ContactInfo {
    /**
     * Row id; 0 until a setter assigns it.
     */
    private int id;
    private String projectName;
    private String code;
    private String group;
    private String moduleName;
    private String description;
    private String itemName;
    private int quantity;
    /**
     * Kept as raw JSON text; nothing here parses it.
     */
    private String bbsJson;
    /**
     * Stored as text, with no parsing or comparison here.
     */
    private String version;
    /**
     * Selection state for the UI, kept only in memory and false by default.
     */
    private boolean checked;

    /**
     * Leaves every field at its default; callers set the columns one by one.
     */
    public ContactInfo() {
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getProjectName() {
        return projectName;
    }
    public String getCode() {
        return code;
    }
    public String getGroup() {
        return group;
    }
    public String getModuleName() {
        return moduleName;
    }
    public String getDescription() {
        return description;
    }
    public String getItemName() {
        return itemName;
    }
    public int getQuantity() {
        return quantity;
    }
    public String getBbsJson() {
        return bbsJson;
    }
    public String getVersion() {
        return version;
    }
    public boolean isChecked() {
        return checked;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public void setBbsJson(String bbsJson) {
        this.bbsJson = bbsJson;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
