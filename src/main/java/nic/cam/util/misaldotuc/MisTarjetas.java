/*
 * Stores cards, their balance history and a cache of sales points in one SQLite database. Cards
 * live in tarjetas keyed by their number, each balance reading in detalle under the same number,
 * and stores in puestos with their district. insertarDETALLE writes a reading only when the
 * balance differs from the stored one, replacing the card's earlier rows, and the card readers
 * attach the newest reading through LastSaldo. Every public method opens the database itself and
 * closes it before returning.
 */
package nic.cam.util.misaldotuc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MisTarjetas extends SQLiteOpenHelper {

    private static final String NOMBRE_BASEDATOS = "MisTarjetas.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade with the old and new numbers on
     * devices that already have the database.
     */
    private static final int VERSION_BASEDATOS = 3;

    /**
     * The card number is the primary key, so inserting the same number twice fails and
     * insertarTARJETA turns that into an exception.
     */
    private static final String TABLA_TARJETAS = "CREATE TABLE tarjetas(_NUM " +
            "CHAR(8) PRIMARY KEY, nombre TEXT)";

    /**
     * detalle has no foreign key to tarjetas; its rows are tied to a card only by the same _NUM
     * text, which is why borrarTARJETA deletes them separately.
     */
    private static final String TABLA_DETALLE = "CREATE TABLE detalle(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "_NUM CHAR(8), fecha TEXT, saldo REAL)";

    private static final String TABLA_PUESTO = "CREATE TABLE puestos (_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "DISTRITO CHAR(15),NOMBRE TEXT, DIRECCION TEXT)";


    public MisTarjetas(Context context){
        super(context, NOMBRE_BASEDATOS, null, VERSION_BASEDATOS);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLA_TARJETAS);
        db.execSQL(TABLA_DETALLE);
        db.execSQL(TABLA_PUESTO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database has no detalle table, so it is created here; puestos is created on
        // every upgrade.
        if (oldVersion ==1){
            db.execSQL(TABLA_DETALLE);
        }
        db.execSQL(TABLA_PUESTO);
    }

    public void insertPuesto(String distrito,Tienda t){
        SQLiteDatabase db = getWritableDatabase();
        if(db != null){
            ContentValues valores = new ContentValues();
            valores.put("DISTRITO",distrito);
            valores.put("NOMBRE", t.getNombre());
            valores.put("DIRECCION", t.getDireccion());
            // insert returns -1 instead of throwing on failure, so the negative result is turned
            // into an exception for the caller.
            if(db.insert("puestos",null,valores)<0)
                throw new SQLiteConstraintException("Error en puestos");
            db.close();
        }
    }
    public boolean hayPuestos(){
        boolean existen=false;
        SQLiteDatabase db = getReadableDatabase();
        String[] valores_recuperar = {"DISTRITO", "NOMBRE", "DIRECCION"};
        Cursor c = db.query("puestos", valores_recuperar, null, null, null, null, null, null);
        c.moveToFirst();
        if (c.getCount()>0)
            existen=true;
        db.close();
        c.close();
        return existen;
    }
    public void borrarPuesto(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("puestos",null,null);
        db.close();
    }
    public List<Tienda> recuperarPuestos(){
        SQLiteDatabase db = getReadableDatabase();
        List<Tienda> lista_tienda = new ArrayList<Tienda>();
        String[] valores_recuperar = {"DISTRITO", "NOMBRE", "DIRECCION"};
        Tienda tien ;
        Cursor c = db.query("puestos", valores_recuperar, null, null, null, null, null, null);
        c.moveToFirst();
        // moveToFirst is false on an empty table, so the count check keeps the do-while from
        // reading a missing row. Columns go to Tienda in query order: district, name, address.
        // With no ORDER BY, rows come back in stored order, which VentaActivity.cargarBD relies on
        // to group them.
        if(c.getCount()>0) {
            do {
                tien= new Tienda(c.getString(0), c.getString(1), c.getString(2));
                lista_tienda.add(tien);
            } while (c.moveToNext());
        }
        db.close();
        c.close();
        return lista_tienda;
    }


    public void insertarTARJETA(String NUM,String nom){
        SQLiteDatabase db = getWritableDatabase();
        if(db != null){
            ContentValues valores = new ContentValues();
            valores.put("_NUM",NUM);
            valores.put("nombre", nom);
            // A duplicate number breaks the primary key and insert returns -1; the database is
            // closed before throwing so the connection is not left open.
            if(db.insert("tarjetas",null,valores)<0) {
                db.close();
                throw new SQLiteConstraintException("N\u00fameros fuera del intervalo");
            }
            db.close();
        }
    }

    public void borrarTARJETA(String NUM){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("tarjetas","_NUM=?",new String[]{NUM});
        db.close();
        // Runs after close because BorrarDetalle opens its own connection; it removes the card's
        // detalle rows so no history stays behind for a deleted number.
        BorrarDetalle(NUM);
    }

    public Tarjetas recuperarTARJETA(String NUM){
        SQLiteDatabase db = getReadableDatabase();
        String[] valores_recuperar = {"_NUM", "nombre"};
        Cursor c = db.query("tarjetas", valores_recuperar, "_NUM=?", new String[]{NUM}, null, null, null, null);
        if(c!=null) {
            c.moveToFirst();
        }
        Tarjetas tar=new Tarjetas(c.getString(0),c.getString(1));
        db.close();
        c.close();
        return tar;
    }
    public Tarjetas recuperarLATARJETA(){
        SQLiteDatabase db = getReadableDatabase();
        String[] valores_recuperar = {"_NUM", "nombre"};
        Tarjetas tar = null;
        Cursor c = db.query("tarjetas", valores_recuperar, null, null, null, null, null, null);
        // With no ORDER BY the card returned is whichever row the table yields first; an empty
        // table leaves tar null.
        if(c != null && c.moveToFirst()){
             tar= new Tarjetas(c.getString(0), c.getString(1));
             tar.setLastSaldo(LastSaldo(tar.getID()));
        }

        db.close();
        c.close();
        return tar;
    }
    public List<Tarjetas> recuperarTARJETAS(){
        SQLiteDatabase db = getReadableDatabase();
        List<Tarjetas> lista_tarjetas = new ArrayList<Tarjetas>();
        String[] valores_recuperar = {"_NUM", "nombre"};
        Tarjetas tar ;
        Cursor c = db.query("tarjetas", valores_recuperar, null, null, null, null, null, null);
        c.moveToFirst();
        if (c.getCount()>0) {
            do {
                tar = new Tarjetas(c.getString(0), c.getString(1));
                tar.setLastSaldo(LastSaldo(tar.getID()));
                lista_tarjetas.add(tar);
            } while (c.moveToNext());
        }
        db.close();
        c.close();
        return lista_tarjetas;
    }
    public void insertarDETALLE(String NUM,String fecha,String monto){

        // monto loses its first three characters and is normalized through Float, so "C$ 25.50"
        // becomes "25.5", the same form that is compared and stored. Only the first ten characters
        // of fecha are passed, and CambioSaldo does not use them. When the balance is unchanged
        // nothing is written.
        if(CambioSaldo(NUM,fecha.substring(0,10),String.valueOf(Float.parseFloat(monto.substring(3))))) {
            //quitar el detalle anterior
            BorrarDetalle(NUM);

            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues valores = new ContentValues();
                valores.put("_NUM", NUM);
                valores.put("fecha", fecha);
                valores.put("saldo",String.valueOf(Float.parseFloat(monto.substring(3))));
                try {
                    // Insert failures are logged and not passed on to the caller.
                    db.insertOrThrow("detalle", null, valores);
                }catch (Exception e){
                    Log.e("eDetalle",e.getMessage());
                }
            }
            db.close();
        }
    }
    //funcion que detecta si hubo o no un cambio de saldo
    private Boolean CambioSaldo(String NUM,String fecha,String saldo){
        SQLiteDatabase db = getReadableDatabase();
        Boolean cambio=true;
        if(db != null){
            String[] valores_recuperar = { "_NUM"};
            Cursor c = db.query("detalle",valores_recuperar,
                    " _NUM=? and saldo=?",
                    new String[]{NUM, saldo}, null, null, null, null );
            if(c != null && c.getCount()>0){
                    cambio=false;
            }
            c.close();
        }
        db.close();
        return cambio;
    }
    private void BorrarDetalle(String NUM){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("detalle","_NUM=?",new String[]{NUM});
        db.close();
    }
    /**
     * Only presence is checked; callers can use it before insertarTARJETA to avoid its exception
     * on a repeated number.
     */
    public boolean NumExist(String NUM){
        SQLiteDatabase db = getReadableDatabase();
        Boolean encontrada=false;
        String[] valores_recuperar = { "_NUM" };
        Cursor c = db.query("tarjetas", valores_recuperar, "_NUM=?", new String[]{NUM}, null, null, null, null);
        if (c != null && c.getCount()!=0) {
            encontrada=true;
        }
        db.close();
        c.close();
        return encontrada;
    }
    private String LastSaldo(String NUM){
        SQLiteDatabase db = getReadableDatabase();
        String saldo ="0";
        String[] valores_recuperar = { "saldo" };
        // Newest row first by _ID. A card with no history yields "0". The balance is read back
        // through Float, as insertarDETALLE wrote it: 25.0 gives "25.0", where getString gives "25".
        Cursor c = db.query("detalle", valores_recuperar, "_NUM=?", new String[]{NUM}, null, null, "_ID desc", null);
        if (c != null) {
            c.moveToFirst();
            if(c.getCount()>0)
                saldo = String.valueOf(c.getFloat(0));
        }
        db.close();
        c.close();
        return saldo;
    }
}
