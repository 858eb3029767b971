/*
 * Keeps one shared SQLite database for the app's rebar data, copied from a bundled asset on first
 * start, with four tables: PROJECT, SOURCE, BBS and TEMPLATE_MODULE. Callers get the single
 * instance from getInstance, which opens the file once in the constructor; every other method then
 * reads or writes through that one database handle. Writes turn a model object into ContentValues
 * with the *_Value_Set builders, and reads run SQL through the Query_* loops, which use the read_*
 * mappers to turn each row back into a model object. Values put into hand-built queries go through
 * sqlQuote, and keyword searches go through SplitString and AddColumLikeAnd. changeUnitSystem
 * rescales the stored lengths in BBS and SOURCE.
 */
package app.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import app.model.ContactInfo;
import app.model.ItemRecord;
import app.model.ItemSettings;
import app.model.RebarItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Global object cho truy xuất CSDL
public class RebarDbHelper extends SQLiteOpenHelper implements DatabaseErrorHandler {
    /**
     * The single instance, created lazily by getInstance and kept for the life of the process.
     */
    private static RebarDbHelper instance=null;
    /**
     * The order must match the four slots of the row built in getSuggestionCursor: id, text 1,
     * text 2, intent data.
     */
    private static String[] suggestColumns = new String[]{BaseColumns._ID,SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_TEXT_2,SearchManager.SUGGEST_COLUMN_INTENT_DATA};
    /**
     * Static and set by the constructor, so they hold the database directory and file path only
     * after the first instance has been built.
     */
    private static String dataDir = "";
    private static String dbPath = "";
    /**
     * Handle opened directly by path in the constructor; every query and write in this class goes
     * through it, not through the inherited getReadableDatabase or getWritableDatabase.
     */
    private SQLiteDatabase database;
    private Context context;


    /**
     * Private so that getInstance is the only way to build the helper. The asset copy must finish
     * before the file is opened, or openOrCreateDatabase would leave an empty database with none
     * of the tables.
     */
    private RebarDbHelper(Context context){
        // Version 2 is given to the parent helper, but onCreate and onUpgrade only log, so the
        // schema always comes from the asset file.
        super(context, "rebarmaster_v2.sqlite", null, 2);
        Log.d("DBHelper", "DBHelper: Construct đối tượng dbhelper");
        this.context = context;
        // The path is built from the app's data directory, so it ends in
        // databases/rebarmaster_v2.sqlite inside the app's own storage.
        dataDir = this.context.getApplicationInfo().dataDir+"/databases/";
        dbPath = dataDir + "rebarmaster_v2.sqlite";
        File file = new File(dbPath);
        // The copy happens only when no file exists, so data already written on the device is
        // never overwritten by the asset.
        if(!file.exists()){
            Log.d("DBHelper", "DBHelper: file database không tồn tại. Tạo file mới từ Asset");
            createDatabase();
        }
        else{
            Log.d("DBHelper", "DBHelper: file database đã tồn tại : " + file.getPath());
        }
        // With a null cursor factory, queries return the default SQLite cursors.
        database = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
    }

    /**
     * Inserts one SOURCE row built by Source_Value_Set and returns its new row id, or -1 if the
     * insert fails.
     */
    public long insertSourceItem(ItemRecord source){
        long id = -1;
        Log.d("DBHelper", "Insert_Source_Item: Thêm 1 dòng vào dữ liệu ");
        ContentValues row = Source_Value_Set(source);
        try {
            // SQLiteDatabase.insert also returns -1 on its own failures, so a -1 can come from
            // either path.
            id = database.insert("SOURCE",null,row);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Insert_Source_Item: lỗi thêm item vào CSDL :");
        }
        return id;
    }

    /**
     * Deletes a SOURCE row by its _id; an id that matches nothing deletes nothing and raises no
     * error.
     */
    public void removeSourceItem(int id){
        Log.d("DBHelper", "Remove_Source_Item: Xóa mục id = " + id);
        Remove_Item_ById("SOURCE",id);
    }

    /**
     * Streams the bundled asset into dbPath in 4096-byte chunks. FileOutputStream truncates any
     * file already at that path, so a half-finished earlier copy is replaced.
     */
    private void extractAssetDatabase(Context context) throws IOException
    {
        Log.d("DBHelper", "ExtractAssetToDatabaseDirectory: ghi database từ Asset qua thư mục cài đặt của thiết bị");
        // Throws IOException if the asset is missing, before any file or directory is created.
        InputStream myInput = context.getAssets().open("rebarmaster_v2.sqlite");
        File dir = new File(dataDir);
        // On a fresh install the databases directory may not exist yet, and opening the output
        // stream would then fail.
        if (! dir.exists()){
            dir.mkdirs();
        }
        FileOutputStream myOutput = null;
        try {
            myOutput = new FileOutputStream(dbPath);

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; a 0 from read would
            // also end it.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            // Close the streams, also when the copy fails
            if (myOutput != null) myOutput.close();
            myInput.close();
        }
    }

    /**
     * Returns every BBS row whose bbs_name equals the given name exactly, in the order SQLite
     * gives them.
     */
    public ArrayList<RebarItem> readBbsByName(String bbsName){
        Log.d("DBHelper", "ReadBBSByName: Đọc bảng thống kê tên :" + bbsName);
        // sqlQuote doubles any single quotes, so a name such as O'Neil becomes the literal
        // 'O''Neil' and stays inside the string.
        String criteria = " WHERE bbs_name = "+sqlQuote(bbsName);
        String query = Query_Bbs + criteria;
        return Query_BBS_Items(query);
    }

    /**
     * Type picks the column searched within one BBS: 1 is module_name, 2 is bar_no and 3 is dia.
     */
    public ArrayList<RebarItem> filterBbs(String bbsName,int type, String keyword)
    {
        Log.d("DBHelper", "FilterBBS: Lọc bảng thống kê tên :" + bbsName +" - với từ khóa : "+keyword);
        String query = ""; // bbs_name - module_name - bar_no - dia
        // The keyword is wrapped in % on both sides, so it matches anywhere in the value; for
        // example "12" matches a dia of 12 or 120. A % or _ inside the keyword is also read by
        // LIKE as a wildcard.
        String keyWord = "%" + keyword +"%";
        switch (type){
            case 1:
                query = Query_Bbs + " WHERE bbs_name = "+sqlQuote(bbsName)+" AND module_name LIKE "+sqlQuote(keyWord);
                break;
            case 2:
                query = Query_Bbs + " WHERE bbs_name = "+sqlQuote(bbsName)+" AND bar_no LIKE "+sqlQuote(keyWord);
                break;
            case 3:
                query = Query_Bbs + " WHERE bbs_name = "+sqlQuote(bbsName)+" AND dia LIKE "+sqlQuote(keyWord);
                break;
        }
        return Query_BBS_Items(query);
    }

    /**
     * Rewrites the l1 to l6 lengths of every BBS row stored in the other unit so that they use the
     * target unit, and sets msc to the target.
     */
    private void changeDimension(int unit){
        Log.d("DBHelper", "ChangeDimension: Thay đổi số liệu trên bảng thống kê - về đv : "+unit);
        double ratio;
        double ratio2;
        int sourceUnit = 0;
        // Target 0 takes rows with msc 1, multiplies them by 25.4 and rounds to a whole number.
        // Target 1 takes rows with msc 0, multiplies by 1/25.4 and keeps three decimals by scaling
        // with ratio2 = 1000 before rounding.
        if(unit==0){
            sourceUnit = 1;
            ratio = 25.4;
            ratio2 = 1;
        }else {
            sourceUnit = 0;
            ratio = 0.03937007874015748;
            ratio2 = 1000;
        }
        // Only rows still in the source unit are selected, so a second call with the same target
        // finds nothing left to change.
        String query = Query_Bbs + " WHERE msc = "+sourceUnit;
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Worked example for target 1: a length of 100 gives 100 × 0.0393700787 × 1000 =
                // 3937.0078, which Math.round makes 3937. For target 0, 10 gives 10 × 25.4 = 254.
                double l1 = Math.round(cursor.getDouble(cursor.getColumnIndex("l1"))*(ratio2*ratio));
                double l2 = Math.round(cursor.getDouble(cursor.getColumnIndex("l2"))*(ratio2*ratio));
                double l3 = Math.round(cursor.getDouble(cursor.getColumnIndex("l3"))*(ratio2*ratio));
                double l4 = Math.round(cursor.getDouble(cursor.getColumnIndex("l4"))*(ratio2*ratio));
                double l5 = Math.round(cursor.getDouble(cursor.getColumnIndex("l5"))*(ratio2*ratio));
                double l6 = Math.round(cursor.getDouble(cursor.getColumnIndex("l6"))*(ratio2*ratio));
                // Dividing by ratio2 undoes the scaling, so 3937 becomes 3.937; for target 0
                // ratio2 is 1 and 254 stays 254.
                double lx1 = l1/ratio2;
                double lx2 = l2/ratio2;
                double lx3 = l3/ratio2;
                double lx4 = l4/ratio2;
                double lx5 = l5/ratio2;
                double lx6 = l6/ratio2;
                // Each row is updated through its own _id while the cursor is still open. Msc
                // changes at the same time, so the row is never converted twice.
                Update_BBS_Length(id,unit,lx1,lx2,lx3,lx4,lx5,lx6);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Runs any SELECT on BBS and maps each row with read_Bbs_Item; an empty result gives an empty
     * list, not null.
     */
    private ArrayList<RebarItem> Query_BBS_Items(String query){
        ArrayList<RebarItem> items = new ArrayList<RebarItem>();
        Cursor cursor = database.rawQuery(query,null);
        // moveToFirst is false on an empty result, so the loop is skipped and the cursor is still
        // closed below.
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                RebarItem item = read_Bbs_Item(cursor);
                if(item!= null){
                    items.add(item);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Converts BBS lengths first and SOURCE lengths second. The two steps are separate updates, so
     * if one fails the two tables can be left in different units.
     */
    public void changeUnitSystem(int unit)
    {
        Log.d("DBHelper", "ChangeUnitSystem: Thay đổi hệ đơn vị sang hệ : "+unit);
        changeDimension(unit);
        changeSourceDimension(unit);
    }

    /**
     * Deletes every BBS row carrying this bbs_name, which removes the whole schedule with all its
     * modules.
     */
    public void deleteBbs(String bbsName)
    {
        Log.d("DBHelper", "Delete_BBS: Xóa tất cả item thuộc BBS = "+bbsName);
        Remove_AllItem_ByOneColumeName("BBS", "bbs_name",bbsName);
    }

    /**
     * Deletes only the rows that match both the BBS name and the module name; rows of a module
     * with the same name in another BBS are kept.
     */
    public void deleteModuleInBbs(String bbsName, String moduleName)
    {
        Log.d("DBHelper", "Delete_Module_In_BBS: Xóa tất cả item trong cấu kiện = "+moduleName);
        Remove_AllItem_ByListAndOneColumeName("BBS","bbs_name",bbsName,"module_name",moduleName);
    }

    /**
     * Sets module_quantity on every row of the module, since each bar row of a module stores its
     * own copy of that count.
     */
    public void updateModuleQuantity(String bbsName, String moduleName,int quantity)
    {
        Log.d("DBHelper", "Update_Module_Quantity_In_BBS: Cập nhật SL cấu kiện : "+moduleName);
        ContentValues row = new ContentValues();
        row.put("module_quantity",quantity);
        // The values are bound through ? placeholders, so quotes in the names need no escaping
        // here.
        String where = "bbs_name =? AND module_name =?";
        String[] whereArgs = new String[]{bbsName,moduleName};
        try{
            database.update("BBS",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_Module_Quantity_In_BBS: lỗi cập nhật số lượng cấu kiện");
        }
    }

    /**
     * Renames the module on all its rows at once. If newName is already used in the same BBS, both
     * sets of rows end up under one module name.
     */
    public void renameModuleInBbs(String bbsName, String moduleName, String newName)
    {
        Log.d("DBHelper", "Rename_Module_Name_In_BBS: Cập nhật tên cấu kiện trong BBS ");
        ContentValues row = new ContentValues();
        row.put("module_name",newName);
        String where = "bbs_name =? AND module_name =?";
        String[] whereArgs = new String[]{bbsName,moduleName};
        try{
            database.update("BBS",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Rename_Module_Name_In_BBS: lỗi cập nhật lại tên cấu kiện!");
        }
    }

    /**
     * Inserts a TEMPLATE_MODULE row from Template_Value_Set and returns its id, or -1 on failure.
     */
    public long insertTemplateModule(ContactInfo contact)
    {
        long id = -1;
        ContentValues row = Template_Value_Set(contact);
        try {
            id = database.insert("TEMPLATE_MODULE",null,row);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Insert_TemplateModule_Item: lỗi thêm item vào CSDL :");
        }
        return id;
    }

    /**
     * Inserts a PROJECT row from Project_Value_Set and returns its id, or -1 on failure.
     */
    public long insertProjectItem(ContactInfo contact)
    {
        long id=-1;
        ContentValues row = Project_Value_Set(contact);
        try {
            id = database.insert("PROJECT",null,row);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Insert_Project_Item: lỗi thêm item vào CSDL :");
        }
        return id;
    }

    /**
     * Returns the first row with this _id, or null when none matches; the id is an int, so it can
     * be put into the SQL without quoting.
     */
    public ContactInfo findProjectItemById(int id)
    {
        Log.d("DBHelper", "FindProjectItemById: tìm mục Module có mã id : " + id);
        String query = Query_Project + " WHERE _id = "+id;
        ArrayList<ContactInfo> items = Query_Project_Items(query);
        if (items.isEmpty()){
            return null;
        }
        return items.get(0);
    }

    /**
     * Returns the first template whose code matches, or null. If several rows share a code, the
     * first one SQLite returns wins.
     */
    public ContactInfo findTemplateByCode(String code){
        String query = Query_Template + " WHERE code = "+sqlQuote(code);
        ArrayList<ContactInfo> items = Query_Template_Items(query);
        if(items.isEmpty())
            return null;
        return items.get(0);
    }

    /**
     * Gives each bbs_name once, in the order first seen, by reading every BBS row and removing
     * duplicates in Query_String_Column.
     */
    public ArrayList<String> getBbsNames() {
        Log.d("DBHelper", "GetBBSNameList: lấy danh sách bảng thống kê!");
        return Query_String_Column(Query_Bbs,"bbs_name");
    }

    public ArrayList<String> getListNames() {
        Log.d("DBHelper", "GetSourceNameList: lấy danh sách bảng thép nguồn!");
        return Query_String_Column(Query_Source,"list_name");
    }

    public ArrayList<String> getProjectNames(){
        return Query_String_Column(Query_Project,"project");
    }

    /**
     * Collects the distinct non-null values of one column in first-seen order. For values A, B, A,
     * null, B the result is [A, B]; result.contains is a linear scan, so the cost grows with rows
     * times distinct values.
     */
    private ArrayList<String> Query_String_Column(String query, String colName){
        Cursor cursor = database.rawQuery(query,null);
        String value = "";
        ArrayList<String> result = new ArrayList<String>();
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                value = cursor.getString(cursor.getColumnIndex(colName));
                if(value!= null){
                    // Duplicates are removed here, not with SQL DISTINCT, because the callers pass
                    // SELECT * queries.
                    if(!result.contains(value))
                        result.add(value);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Deletes every row of the table where the column equals the name. Table and column are joined
     * into the SQL as given, while the value is bound through a placeholder.
     */
    private void Remove_AllItem_ByOneColumeName(String table, String colName, String name){
        String where = colName + " =?";
        String[] args = new String[]{name};
        try{
            database.delete(table,where,args);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Remove_AllItem_ByOneColumeName : lỗi xóa!");
        }
    }

    /**
     * Deletes the row with this _id; the id is bound as text, and SQLite's column affinity lets it
     * still match an integer _id.
     */
    private void Remove_Item_ById(String table, int id){
        String where = "_id =?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        try{
            database.delete(table,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Remove_Item_ById : lỗi xóa!");
        }
    }

    /**
     * Deletes the rows where both columns match their values; both values are bound, and the
     * column names are joined in as given.
     */
    private void Remove_AllItem_ByListAndOneColumeName(String table, String colName1, String name1,
                                                      String colName2, String name2){
        String where = colName1 + " =? AND " + colName2 + " =?";
        String[] args = new String[]{name1,name2};
        try{
            database.delete(table,where,args);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Remove_AllItem_ByListAndOneColumeName : lỗi xóa!");
        }
    }

    /**
     * Renames a project by updating project on all its rows, since each PROJECT row carries the
     * project name.
     */
    public void renameProject(String oldName, String newName){

        Log.d("DBHelper", "RenameProject: đổi tên 1 dự án");
        ContentValues cv = new ContentValues();
        cv.put("project",newName);
        String where = "project =?";
        String[] args = new String[]{oldName};
        try{
            database.update("PROJECT",cv,where,args);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Rename_Project: lỗi sửa tên Project!");
        }
    }

    /**
     * Renames a steel source list across all its SOURCE rows.
     */
    public void renameList(String oldName, String newName){

        Log.d("DBHelper", "Rename_SourceList: đổi tên 1 danh sách nguồn thép");
        ContentValues cv = new ContentValues();
        cv.put("list_name",newName);
        String where = "list_name =?";
        String[] args = new String[]{oldName};
        try{
            database.update("SOURCE",cv,where,args);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Rename_SourceList: lỗi sửa tên 1 danh sách nguồn thép!");
        }
    }

    /**
     * Renames a BBS across all its rows; a newName already used by another BBS merges the two
     * under one name.
     */
    public void renameBbs(String oldName, String newName){

        Log.d("DBHelper", "Rename_BBS: đổi tên 1 dự toán");
        ContentValues cv = new ContentValues();
        cv.put("bbs_name",newName);
        String where = "bbs_name =?";
        String[] args = new String[]{oldName};
        try{
            database.update("BBS",cv,where,args);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Rename_BBS: lỗi sửa tên BBS!");
        }
    }

    /**
     * Builds the SOURCE row used by both insert and update. Its keys must match the column names
     * read back in read_Source_Item, or the value written will not be the one read.
     */
    private ContentValues Source_Value_Set(ItemRecord source){
        ContentValues row = new ContentValues();
        row.put("msc", source.getUnitSystem());
        row.put("mt", source.getArea());
        row.put("ui", source.getLengthUnitCode());
        row.put("list_name",source.getListName());
        row.put("dia",source.getDiameter());
        row.put("quantity",source.getQuantity());
        row.put("length",source.getLength());
        row.put("status",source.getStatus());
        return row;
    }

    /**
     * ContactInfo fields for the template columns: group is _group, description is des and bbsJson
     * is bbs; the others share their column's name. This must stay in step with read_Template_Item.
     */
    private ContentValues Template_Value_Set(ContactInfo contact)
    {
        ContentValues row = new ContentValues();
        row.put("code",contact.getCode());
        row.put("_group",contact.getGroup());
        row.put("module_name",contact.getModuleName());
        row.put("des",contact.getDescription());
        row.put("bbs",contact.getBbsJson());
        row.put("version", contact.getVersion());
        return row;
    }

    /**
     * Keys must match read_Bbs_Item. getBbsName supplies bbs_name, and msc holds the unit used by
     * changeDimension.
     */
    private ContentValues Bbs_Value_Set(RebarItem rebar){
        ContentValues row = new ContentValues();
        row.put("msc", rebar.getUnitSystem());
        row.put("mt", rebar.getArea());
        row.put("ui", rebar.getLengthUnitCode());
        row.put("bbs_name",rebar.getBbsName());
        row.put("module_name", rebar.getModuleName());
        row.put("module_quantity", rebar.getModuleQuantity());
        row.put("bar_no",rebar.getBarNo());
        row.put("bar_quantity", rebar.getBarQuantity());
        row.put("dia", rebar.getDiameter());
        row.put("shape_code", rebar.getShapeCode());
        row.put("l1",rebar.getLengthA());
        row.put("l2",rebar.getLengthB());
        row.put("l3",rebar.getLengthC());
        row.put("l4",rebar.getLengthD());
        row.put("l5",rebar.getLengthE());
        row.put("l6",rebar.getLengthF());

        return row;
    }

    /**
     * Inserts a BBS row from Bbs_Value_Set and returns its id, or -1 on failure.
     */
    public long insertBbsItem(RebarItem bbsItem)
    {
        long id = -1;
        Log.d("DBHelper", "Insert_BBS_Item: Thêm 1 dòng vào dữ liệu ");
        ContentValues row = Bbs_Value_Set(bbsItem);
        try {
            id = database.insert("BBS",null,row);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Insert_BBS_Item: lỗi thêm item vào CSDL :");
        }
        return id;
    }

    /**
     * Overwrites every mapped column of the PROJECT row whose _id equals contact.getId(); an id
     * with no row changes nothing.
     */
    public void updateProjectItem(ContactInfo contact)
    {
        Log.d("DBHelper", "Update_Project_Item: Cập nhật tại : " + contact.getId());
        ContentValues row = Project_Value_Set(contact);
        String where = "_id =?";
        // The id is turned into text by joining it to an empty string, so it can be passed as a
        // bound argument.
        String[] whereArgs = new String[]{""+contact.getId()};
        try {
            database.update("PROJECT",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_Project_Item: lỗi cập nhật item tại :" + contact.getId());
        }
    }

    public void updateTemplateItem(ContactInfo contact)
    {
        Log.d("DBHelper", "Update_TemplateModule_Item: Cập nhật tại : " + contact.getId());
        ContentValues row = Template_Value_Set(contact);
        String where = "_id =?";
        String[] whereArgs = new String[]{""+contact.getId()};
        try {
            database.update("TEMPLATE_MODULE",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_TemplateModule_Item: lỗi cập nhật item tại :" + contact.getId());
        }
    }

    public void updateSourceItem(ItemRecord source)
    {
        Log.d("DBHelper", "Update_Source_Item: Cập nhật tại : " + source.getId());
        ContentValues row = Source_Value_Set(source);
        String where = "_id =?";
        String[] whereArgs = new String[]{""+source.getId()};
        try {
            database.update("SOURCE",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_Source_Item: lỗi cập nhật item tại :" + source.getId());
        }
    }

    public void updateBbsItem(RebarItem bbsItem)
    {
        Log.d("DBHelper", "Update_BBS_Item: Cập nhật tại : " + bbsItem.getId());
        ContentValues row = Bbs_Value_Set(bbsItem);
        String where = "_id =?";
        String[] whereArgs = new String[]{""+bbsItem.getId()};
        try {
            database.update("BBS",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_BBS_Item: lỗi cập nhật item tại :" + bbsItem.getId());
        }
    }

    /**
     * Writes only msc and the six lengths, leaving the other BBS columns of the row unchanged;
     * used by changeDimension.
     */
    private void Update_BBS_Length(int id, int unit, double l1, double l2, double l3,
                                   double l4, double l5, double l6){
        ContentValues row = new ContentValues();
        // Storing the target unit together with the new lengths is what keeps changeDimension from
        // choosing the same row again.
        row.put("msc",unit);
        row.put("l1",l1);
        row.put("l2",l2);
        row.put("l3",l3);
        row.put("l4",l4);
        row.put("l5",l5);
        row.put("l6",l6);
        String where = "_id =?";
        String[] whereArgs = new String[]{""+id};
        try {
            database.update("BBS",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_Length_BBS: lỗi cập nhật item tại :" + id);
        }
    }

    public void removeBbsItem(int id){
        Log.d("DBHelper", "Remove_BBS_Item: Xóa mục id = " + id);
        Remove_Item_ById("BBS",id);
    }

    public void removeProjectItem(int id){
        Log.d("DBHelper", "Remove_Project_Item: Xóa mục id = " + id);
        Remove_Item_ById("PROJECT",id);
    }

    /**
     * Deletes all PROJECT rows of the project, without writing a log line as the other deletes do.
     */
    public void deleteProject(String project){
        Remove_AllItem_ByOneColumeName("PROJECT","project",project);
    }

    public void deleteList(String source){
        Log.d("DBHelper", "Delete_Source: Xóa tất cả item có name = " + source);
        Remove_AllItem_ByOneColumeName("SOURCE","list_name",source);
    }

    /**
     * Writes only msc and length on one SOURCE row; used by changeSourceDimension.
     */
    private void Update_Source_Length(int id, int unit, double length){
        ContentValues row = new ContentValues();
        row.put("msc",unit);
        row.put("length",length);
        String where = "_id =?";
        String[] whereArgs = new String[]{""+id};
        try {
            database.update("SOURCE",row,where,whereArgs);
        }catch (SQLiteException e){
            Log.d("DBHelper", "Update_Length_Source: lỗi cập nhật item tại :" + id);
        }
    }

    /**
     * Runs a PROJECT query and maps each row with read_Project_Item, closing the cursor before it
     * returns.
     */
    private ArrayList<ContactInfo> Query_Project_Items(String query){
        ArrayList<ContactInfo> items = new ArrayList<ContactInfo>();
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                ContactInfo item = read_Project_Item(cursor);
                if(item!= null){
                    items.add(item);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Runs a SOURCE query and maps each row with read_Source_Item, returning an empty list when
     * nothing matches.
     */
    private ArrayList<ItemRecord> Query_Source_Items(String query){
        ArrayList<ItemRecord> items = new ArrayList<ItemRecord>();
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                ItemRecord item = read_Source_Item(cursor);
                if(item!= null){
                    items.add(item);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Lists the distinct module_name values among the rows of one project.
     */
    public ArrayList<String> getModuleNamesOfProject(String projectName){
        Log.d("DBHelper", "GetModuleListOfBBS: lấy danh sách cấu kiện của dự án!");
        String query = "SELECT * FROM PROJECT"
                +" WHERE project = "+sqlQuote(projectName);
        return Query_String_Column(query,"module_name");
    }

    /**
     * Lists each template group once, in the order first seen across TEMPLATE_MODULE.
     */
    public ArrayList<String> getTemplateGroups(){
        String query = Query_Template;
        return Query_String_Column(query,"_group");
    }

    /**
     * Returns the templates whose _group equals the given group exactly.
     */
    public ArrayList<ContactInfo> queryTemplatesByGroup(String group){
        String query = Query_Template + " WHERE _group = "+sqlQuote(group);
        return Query_Template_Items(query);
    }

    /**
     * Lists the distinct module names inside one BBS, in first-seen row order.
     */
    public ArrayList<String> getModuleNamesOfBbs(String bbsName)
    {
        Log.d("DBHelper", "GetModuleListOfBBS: lấy danh sách cấu kiện của bbs!");
        String where = " WHERE bbs_name = "+sqlQuote(bbsName);
        String query = "SELECT * FROM BBS" + where;
        return  Query_String_Column(query,"module_name");
    }

    /**
     * Returns every SOURCE row of the named list, each as an ItemRecord.
     */
    public ArrayList<ItemRecord> getSourceItems(String sourceName)
    {
        Log.d("DBHelper", "ReadSourceListByName: Đọc dữ liệu nguồn thép : " + sourceName);
        String query = Query_Source + " WHERE list_name = "+sqlQuote(sourceName);
        return Query_Source_Items(query);
    }

    public ArrayList<ContactInfo> readProjectByName(String projectName)
    {
        Log.d("DBHelper", "ReadProjectByName: Đọc dự án tên :" + projectName);
        String query = Query_Project + " WHERE project = "+sqlQuote(projectName);
        return Query_Project_Items(query);
    }

    /**
     * Unlike filterTemplates, the keyword is not split into words; the whole phrase, spaces
     * included, must appear inside item_name.
     */
    public ArrayList<ContactInfo> filterProjectByItemName(String projectName, String keyword) {
        Log.d("DBHelper", "FilterProjectByItemName: Lọc dự án tên :" + projectName + " - với từ khóa : " + keyword);
        String criteria = ""; // project - item_name
        String keyWord = "%" + keyword + "%";
        criteria = " WHERE project = " + sqlQuote(projectName) + " AND item_name LIKE " + sqlQuote(keyWord);
        String query = Query_Project + criteria;
        return Query_Project_Items(query);
    }

    /**
     * Maps a PROJECT row by column name, so the order of columns in SELECT * does not matter. A
     * NULL integer column reads as 0, and a NULL text column reads as null.
     */
    private ContactInfo read_Project_Item(Cursor cursor){
        if (cursor!=null){
            ContactInfo contact = new ContactInfo();
            contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            contact.setProjectName(cursor.getString(cursor.getColumnIndex("project")));
            contact.setModuleName(cursor.getString(cursor.getColumnIndex("module_name")));
            contact.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
            contact.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            contact.setCode(cursor.getString(cursor.getColumnIndex("code")));
            contact.setBbsJson(cursor.getString(cursor.getColumnIndex("bbs")));
            contact.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            return contact;
        }
        return null;
    }

    /**
     * Returns all templates, with no filter and no ORDER BY.
     */
    public ArrayList<ContactInfo> getTemplateItems(){
        return Query_Template_Items(Query_Template);
    }

    private ArrayList<ContactInfo> Query_Template_Items(String query){
        ArrayList<ContactInfo> items = new ArrayList<ContactInfo>();
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                ContactInfo item = read_Template_Item(cursor);
                if(item!= null){
                    items.add(item);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    private ContactInfo read_Template_Item(Cursor cursor){
        if (cursor!=null){
            ContactInfo contact = new ContactInfo();
            contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            contact.setCode(cursor.getString(cursor.getColumnIndex("code")));
            contact.setGroup(cursor.getString(cursor.getColumnIndex("_group")));
            contact.setModuleName(cursor.getString(cursor.getColumnIndex("module_name")));
            contact.setDescription(cursor.getString(cursor.getColumnIndex("des")));
            contact.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            contact.setBbsJson(cursor.getString(cursor.getColumnIndex("bbs")));
            return contact;
        }
        return null;
    }

    /**
     * ContactInfo fields for the PROJECT columns: projectName is project and bbsJson is bbs; the
     * others share their column's name. This must stay in step with read_Project_Item.
     */
    private ContentValues Project_Value_Set(ContactInfo contact)
    {
        ContentValues row = new ContentValues();
        row.put("project",contact.getProjectName());
        row.put("code",contact.getCode());
        row.put("module_name",contact.getModuleName());
        row.put("item_name",contact.getItemName());
        row.put("quantity",contact.getQuantity());
        row.put("bbs",contact.getBbsJson());
        row.put("version",contact.getVersion());
        return row;
    }

    /**
     * Searches templates by module_name: each word of the keyword must appear somewhere, in any
     * order. A null or blank keyword adds no WHERE clause and returns every template.
     */
    public ArrayList<ContactInfo> filterTemplates(String keyword) {
        String criteria = ""; // module_name
        // For example, "beam  B1" becomes [beam, B1], and the query requires module_name LIKE
        // '%beam%' AND module_name LIKE '%B1%'.
        List<String> items = SplitString(keyword);
        if(!items.isEmpty()){
            criteria = " WHERE " + AddColumLikeAnd(items, "module_name");
        }
        String query = Query_Template + criteria;
        return Query_Template_Items(query);
    }

    /**
     * Mapping that mirrors Source_Value_Set. msc, mt and ui are read back as ints for the unit
     * system, area and length unit code.
     */
    private ItemRecord read_Source_Item(Cursor cursor){
        if (cursor!=null){
            ItemRecord item = new ItemRecord();
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setListName(cursor.getString(cursor.getColumnIndex("list_name")));
            item.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            item.setDiameter(cursor.getString(cursor.getColumnIndex("dia")));
            item.setLength(cursor.getDouble(cursor.getColumnIndex("length")));
            item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            item.setUnitSystem(cursor.getInt(cursor.getColumnIndex("msc")));
            item.setArea(cursor.getInt(cursor.getColumnIndex("mt")));
            item.setLengthUnitCode(cursor.getInt(cursor.getColumnIndex("ui")));
            return item;
        }
        return null;
    }

    /**
     * Maps every BBS column into RebarItem. l1 to l6 become lengths A to F, the same pairing that
     * Bbs_Value_Set uses when it writes them.
     */
    private RebarItem read_Bbs_Item(Cursor cursor){
        if (cursor!=null){
            RebarItem item = new RebarItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setBbsName(cursor.getString(cursor.getColumnIndex("bbs_name")));
            item.setModuleName(cursor.getString(cursor.getColumnIndex("module_name")));
            item.setModuleQuantity(cursor.getInt(cursor.getColumnIndex("module_quantity")));
            item.setBarNo(cursor.getString(cursor.getColumnIndex("bar_no")));
            item.setBarQuantity(cursor.getInt(cursor.getColumnIndex("bar_quantity")));
            item.setDiameter(cursor.getString(cursor.getColumnIndex("dia")));
            item.setShapeCode(cursor.getInt(cursor.getColumnIndex("shape_code")));
            item.setLengthA(cursor.getDouble(cursor.getColumnIndex("l1")));
            item.setLengthB(cursor.getDouble(cursor.getColumnIndex("l2")));
            item.setLengthC(cursor.getDouble(cursor.getColumnIndex("l3")));
            item.setLengthD(cursor.getDouble(cursor.getColumnIndex("l4")));
            item.setLengthE(cursor.getDouble(cursor.getColumnIndex("l5")));
            item.setLengthF(cursor.getDouble(cursor.getColumnIndex("l6")));
            item.setUnitSystem(cursor.getInt(cursor.getColumnIndex("msc")));
            item.setArea(cursor.getInt(cursor.getColumnIndex("mt")));
            item.setLengthUnitCode(cursor.getInt(cursor.getColumnIndex("ui")));
            return item;
        }
        return null;
    }

    // Tìm kiếm cấu kiện
    public ArrayList<ItemSettings> searchItems(int type, String projectName, String keyWord){
        // Only type 3 builds a query: it searches the modules of one project. The words of keyWord
        // are joined with AND, so each word must appear in module_name.
        String query = null;
        String criteria = ""; // project - module_name
        List<String> items = SplitString(keyWord);

        switch (type){
            case 3:
                query = "SELECT * FROM PROJECT WHERE project = "+sqlQuote(projectName);
                if(!items.isEmpty()){
                    criteria = " AND " + AddColumLikeAnd(items, "module_name");
                }
                query = query + criteria;
                break;
        }
        return Query_Item(query,type);
    }

    /**
     * Runs the search query and maps each row according to type; only type 3 has a row reader,
     * read_Search_Item.
     */
    private ArrayList<ItemSettings> Query_Item(String query, int type){
        ArrayList<ItemSettings> items = new ArrayList<ItemSettings>();
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                ItemSettings itemRecord = new ItemSettings();
                if (type == 3){
                    itemRecord = read_Search_Item(cursor);
                }

                if(itemRecord!= null){
                    items.add(itemRecord);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * The PROJECT columns are mapped onto ItemSettings: item_name to name, and project and code to
     * the fields of those names.
     */
    private ItemSettings read_Search_Item(Cursor cursor){
        if (cursor!=null){
            ItemSettings item = new ItemSettings();
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setProject(cursor.getString(cursor.getColumnIndex("project")));
            item.setName(cursor.getString(cursor.getColumnIndex("item_name")));
            item.setCode(cursor.getString(cursor.getColumnIndex("code")));
            return item;
        }
        return null;
    }

    /**
     * Splits on single spaces and drops the empty pieces that runs of spaces leave behind, so "  a
     * b " gives [a, b]. Tabs and other whitespace are not split, and a null or blank input gives
     * an empty list.
     */
    private List<String> SplitString(String keyWord){
        List<String> items = new ArrayList<String>();
        if(keyWord == null || keyWord.trim().isEmpty())
            return items;
        keyWord = keyWord.trim();
        // Without a space the trimmed keyword is used as one item, which saves a split that would
        // give the same result.
        if(keyWord.contains(" ")){
            String[] list = keyWord.split(" ");
            for (String s:list){
                if(!s.trim().isEmpty())
                    items.add(s);
            }
        }else {
            items.add(keyWord);
        }
        return items;
    }

    /**
     * Base SELECT * queries; callers append a WHERE clause that starts with a leading space.
     */
    private static final String Query_Project = "SELECT * FROM PROJECT";
    private static final String Query_Source = "SELECT * FROM SOURCE";
    private static final String Query_Bbs = "SELECT * FROM BBS";
    private static final String Query_Template = "SELECT * FROM TEMPLATE_MODULE";
    /**
     * Builds one LIKE test per word joined by AND, with each word quoted by sqlQuote. For [a, b]
     * on code this gives code LIKE '%a%' AND code LIKE '%b%'; an empty list gives an empty string.
     */
    private String AddColumLikeAnd(List<String> items, String columName){
        StringBuilder sb = new StringBuilder();
        if(items.isEmpty())
            return "";
        boolean isFirst = true;
        for (String s: items) {
            if(!isFirst)
                sb.append(" AND ");
            sb.append(columName).
                    append(" LIKE ").append(sqlQuote("%" + s + "%"));
            isFirst = false;
        }
        return sb.toString();
    }

    // Wraps a value as an SQL string literal, doubling any single quotes inside it
    private static String sqlQuote(String value){
        // String.valueOf turns a null value into the text null, so a null name is searched as the
        // literal 'null' instead of breaking the SQL.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // Lấy gợi ý tìm kiếm cho item hiện tại
    public Cursor getSuggestionCursor(String bbsName, int code ){
        Log.d("DBHelper", "GetSuggestionList: lấy gợi ý tìm kiếm từ dữ liệu đang có, code : " + code);
        // suggestColumns gives the four columns in the order of the row array filled below.
        MatrixCursor cursor = new MatrixCursor(suggestColumns);

        String query = Query_Bbs +" WHERE bbs_name = " +sqlQuote(bbsName);
        String compareName = "";
        // Code 1 suggests module names, 2 bar numbers and 3 diameters, taken from the rows of the
        // given BBS.
        switch (code){
            case 1:
                compareName = "module_name";
                break;
            case 2:
                compareName = "bar_no";
                break;
            case 3:
                compareName = "dia";
                break;
            default:
                break;
        }
        Cursor objCursor = database.rawQuery(query,null);
        List<String> temp = new ArrayList<String>();
        if (objCursor.moveToFirst()){
            while (!objCursor.isAfterLast()){
                // The values are taken in row order without duplicates; temp.contains is a linear
                // scan, and a null value can be kept once.
                String s = objCursor.getString(objCursor.getColumnIndex(compareName));
                if(!temp.contains(s))
                    temp.add(s);
                objCursor.moveToNext();
            }
        }
        // The same array is filled again for each row; only slot 0 (the id) and slot 1 (the
        // suggestion text) change.
        Object[] row = new Object[4];
        int id = 0;
        // Ids run 0, 1, 2 … in first-seen order; for values D10, D12, D10 the rows are (0, D10)
        // and (1, D12).
        for(int i = 0;i<temp.size();i++){
            row[0] = String.valueOf(id);
            row[1] = temp.get(i);
            row[2] =null;
            row[3] = null;
            id++;
            cursor.addRow(row);
        }
        objCursor.close();
        return cursor;
    }

    /**
     * Synchronized, so two threads calling it at the same time still get one instance.
     */
    public static synchronized RebarDbHelper getInstance(Context context){
        Log.d("DBHelper", "getInstance: lấy 1 instance của Database...");
        if (instance == null){
            // Holding the application context, not the caller's context, keeps the long-lived
            // singleton from holding on to an Activity.
            instance = new RebarDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called only from the constructor, before the database is opened. An IOException is turned
     * into a RuntimeException, so getInstance throws and instance stays null.
     */
    private void createDatabase(){
        Log.d("DBHelper", "CreateDatabase: tạo CSDL");
        try {
            extractAssetDatabase(context);
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, and construction stops before opening dbPath would create
            // an empty database there, so the next start copies the asset again.
            new File(dbPath).delete();
            throw new RuntimeException(e);
        }
    }

    /**
     * Same scheme as changeDimension, applied to the single length column of SOURCE: rows in the
     * other unit are rescaled and tagged with the target unit.
     */
    private void changeSourceDimension(int unit){
        Log.d("DBHelper", "ChangeDimension_Source: Thay đổi số liệu trên list thép nguồn - về đv : "+unit);
        double length = 0;
        double ratio;
        double ratio2;
        // Target 0 converts rows with msc 1 by ×25.4 and rounds to a whole number; target 1
        // converts rows with msc 0 by ÷25.4 and keeps three decimals.
        int sourceUnit = 0;
        if(unit==0){
            sourceUnit = 1;
            ratio = 25.4;
            ratio2 = 1;
        }else {
            sourceUnit = 0;
            ratio = 0.03937007874015748;
            ratio2 = 1000;
        }
        String query = Query_Source + " WHERE msc = "+sourceUnit;
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Example for target 1: 6000 × 0.0393700787 × 1000 = 236220.47, which rounds to
                // 236220 and becomes 236.22 after the division below.
                length = Math.round(ratio2*ratio*cursor.getDouble(cursor.getColumnIndex("length")));
                length = length / ratio2;
                Update_Source_Length(id,unit,length);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * DatabaseErrorHandler callback: removes the files of the corrupted database so that it can be
     * created again.
     */
    @Override
    public void onCorruption(SQLiteDatabase database) {
        deleteCorruptedDatabase(database);
    }

    /**
     * Does nothing beyond logging, because the tables come from the copied asset, not from SQL run
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DBHelper", "onCreate: khởi tạo CSDL SQLite");
    }

    /**
     * No migration is done: a change in version only writes a log line and leaves the stored
     * tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DBHelper", "onUpgrade: cập nhật CSDL từ phiên bản : "+oldVersion+" lên phiên bản : "+newVersion);
    }

    /**
     * If the database is already closed, only its own path is deleted. Otherwise the attached
     * files are listed first, because getAttachedDbs needs an open connection, and then the
     * database is closed before its files are deleted.
     */
    private void deleteCorruptedDatabase(SQLiteDatabase database) {
        Log.d("DBHelper", "DeleteDatabaseWhenCorrupted: xóa CSDL cũ hoàn toàn khi bị hỏng");
        if (!database.isOpen()) {
            deleteDatabaseFile(database.getPath());
            return;
        }
        List<Pair<String, String>> attachedDbs = null;

        try {
            // Delete database files in case there's more than one database attached.
            try  {
                // The list of attached databases includes the main database, so deleting every
                // entry also removes the main file.
                attachedDbs = database.getAttachedDbs();
            } catch (SQLiteException e) {
                /* ignore */
            }

            try {
                // Close the database, which will cause subsequent operations to fail.
                database.close();
            } catch (SQLiteException e) { /* ignore */ }
        } finally {
            // The finally block runs even if listing or closing fails. With no list, only the main
            // path, which is still known, is deleted.
            if (attachedDbs != null) {
                for (Pair<String, String> p : attachedDbs) {
                    deleteDatabaseFile(p.second);
                }
            } else {
                // attachedDbs is null, only database in main is available to delete.
                deleteDatabaseFile(database.getPath());
            }
        }
    }

    /**
     * Deletes one database file. SQLiteDatabase.deleteDatabase also removes its journal, WAL and
     * shared-memory side files.
     */
    private void deleteDatabaseFile(String fileName) {
        // An in-memory database or a blank path has no file on disk, so the method returns without
        // deleting anything.
        if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
            return;
        }
        Log.e("DBHelper", "Xóa file CSDL tên : " + fileName);
        try {
            // Any error from the delete is logged as a warning and not thrown, so corruption
            // handling goes on to the next file.
            SQLiteDatabase.deleteDatabase(new File(fileName));
        } catch (Exception e) {
            Log.w("DBHelper", "Xóa thất bại: " + e.getMessage());
        }
    }
}
