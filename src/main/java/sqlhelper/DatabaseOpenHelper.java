package sqlhelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app database and builds its tables from a schema asset. The asset holds
 * {@code <table name="..">} elements, each with {@code <column name=".." type=".."/>} children
 * whose type is the SQL column definition.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String schemaAsset;

    public DatabaseOpenHelper(Context context, String name, int version, String schemaAsset) {
        super(context, name, null, version);
        this.context = context;
        this.schemaAsset = schemaAsset;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Creates the tables of the schema that the older database does not have yet; existing tables
     * and their rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (String statement : readSchema()) {
            db.execSQL(statement);
        }
    }

    /**
     * One CREATE TABLE IF NOT EXISTS statement per table of the schema asset, in file order.
     */
    private List<String> readSchema() {
        List<String> statements = new ArrayList<>();
        try (InputStream in = context.getAssets().open(schemaAsset)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            StringBuilder sql = null;
            int columns = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "table".equals(parser.getName())) {
                    sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                            .append(parser.getAttributeValue(null, "name")).append(" (");
                    columns = 0;
                } else if (event == XmlPullParser.START_TAG && "column".equals(parser.getName()) && sql != null) {
                    if (columns++ > 0) {
                        sql.append(", ");
                    }
                    sql.append(parser.getAttributeValue(null, "name")).append(' ')
                            .append(parser.getAttributeValue(null, "type"));
                } else if (event == XmlPullParser.END_TAG && "table".equals(parser.getName()) && sql != null) {
                    statements.add(sql.append(')').toString());
                    sql = null;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new SQLException("cannot read the schema asset " + schemaAsset, e);
        }
        return statements;
    }
}
