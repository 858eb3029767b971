package app.model;

/**
 * One PROJECT or TEMPLATE_MODULE row. Fields are reused for the columns: name is project, phone is
 * code, address is _group, city is module_name, country is des, region is item_name, type is
 * quantity, label is bbs (JSON) and postal code is version. visible is not stored.
 */
public class ContactInfo {
    private int id;
    private String name;
    private String phone;
    private String address;
    private String city;
    private String country;
    private String region;
    private int type;
    private String label;
    private String postalCode;
    private boolean visible;

    public ContactInfo() {
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getPhone() {
        return phone;
    }
    public String getAddress() {
        return address;
    }
    public String getCity() {
        return city;
    }
    public String getCountry() {
        return country;
    }
    public String getRegion() {
        return region;
    }
    public int getType() {
        return type;
    }
    public String getLabel() {
        return label;
    }
    public String getPostalCode() {
        return postalCode;
    }
    public boolean isVisible() {
        return visible;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
