/*
 * One choice of a parameter. In BbsJsonParser, the value of the first checked option of the
 * matching applied parameter becomes the bar diameter.
 */
package app.rebar.json;

public class ParamOption {
    private String optionDes;
    private String value;
    private boolean checked;

    public String getOptionDes() {
        return optionDes;
    }

    public void setOptionDes(String optionDes) {
        this.optionDes = optionDes;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

}
