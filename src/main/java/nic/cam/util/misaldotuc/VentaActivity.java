/*
 * Shows sales points grouped by district in an expandable list. onCreate shows stores cached in
 * the puestos table when there are any; otherwise iniciar opens a progress dialog and, on a
 * background thread, downloads each district's page with Jsoup, saves the stores through
 * MisTarjetas and then sets the adapter on the main thread. The fields ListaDistritos and
 * ListahijosTiendas carry the grouped data from cargarBD or descargar to AdaptadorListTienda. The
 * settings menu item empties the cache and runs the same download again.
 */
package nic.cam.util.misaldotuc;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class VentaActivity extends ActionBarActivity {
    /**
     * Kept so the background thread can build MisTarjetas helpers with the activity as context.
     */
    private Context ct;
    // The system property blog.url points the download at another server, such as the stub.
    final String BLOG_URL = System.getProperty("blog.url", "https://mpeso.net/agencias-mpeso.php?d=");
    /**
     * District names in display order; ListahijosTiendas holds each district's stores under the
     * same name. cargarBD and descargar fill both and the adapter reads them.
     */
    private List<String> ListaDistritos = new ArrayList<>();
    private ProgressDialog progressDialog;
    private HashMap<String, List<Tienda>> ListahijosTiendas=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta);
        ct=this;
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7b1fa2")));
        ab.setTitle("Puestos de venta");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //recargar la vista anterior
        MisTarjetas mst = new MisTarjetas(ct);
        // A non-empty cache is shown at once on the main thread; only an empty one starts the
        // download.
        if(mst.hayPuestos()){
            cargarBD();
            ExpandableListView lv = (ExpandableListView) findViewById(R.id.listaventa);
            AdaptadorListTienda adLtienda = new AdaptadorListTienda(this, R.layout.tiendaslayout, ListaDistritos, ListahijosTiendas);
            lv.setAdapter(adLtienda);
        }else {
            iniciar();
        }

    }
    private void iniciar() {
        //se inicializa las variables, se crea el hilo de conexion y se carga la lista con la información
        progressDialog = ProgressDialog.show(this, "Cargando...", "Esto puede tardar unos minutos");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        // Both collections are replaced so cargarBD appends to empty ones rather than to what
        // onCreate may already have loaded.
        ListaDistritos = new ArrayList<>();
        ListahijosTiendas=new HashMap<>();


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cargarBD();
                    // If the cache has rows they are used; otherwise it is cleared, every district
                    // is downloaded and each store is written back district by district, so later
                    // reads return rows grouped by district.
                    if(ListaDistritos.size()==0 || ListahijosTiendas.size()==0){
                        MisTarjetas ms = new MisTarjetas(ct);
                        ms.borrarPuesto();
                        descargar();
                        for(int x=0;x<ListaDistritos.size();x++){
                            for(int y=0;y<ListahijosTiendas.get(ListaDistritos.get(x)).size();y++){
                                ms.insertPuesto(ListaDistritos.get(x),ListahijosTiendas.get(ListaDistritos.get(x)).get(y));
                            }
                        }
                    }

                            // Views may only be touched on the main thread, so the adapter is set
                            // there once the background work ends.
                            runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                ExpandableListView lv = (ExpandableListView) findViewById(R.id.listaventa);
                                AdaptadorListTienda adLtienda = new AdaptadorListTienda(VentaActivity.this, R.layout.tiendaslayout, ListaDistritos, ListahijosTiendas);
                                lv.setAdapter(adLtienda);

                                //cerrar el cuadro de dialogo
                                if(progressDialog.isShowing() && progressDialog!=null)
                                    progressDialog.dismiss();
                            }
                            });

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        }).start();

    }
    /**
     * Rebuilds the two collections from puestos by walking rows in order and starting a new group
     * whenever the district changes. For rows A, A, B it adds A with two stores inside the loop,
     * then B with one after it. Rows of one district must be adjacent, which holds when iniciar
     * wrote them district by district; districts with no stored row do not appear.
     */
    private void cargarBD() {
        MisTarjetas mst = new MisTarjetas(ct);
        List<Tienda> lsTiendas=mst.recuperarPuestos();
        List<Tienda> lstempo;
        String distrito="";
        lstempo=new ArrayList<>();
        if(lsTiendas.size()>0)
            distrito=lsTiendas.get(0).getDistrito();
        for(int x=0;x<lsTiendas.size();x++){
            if(!lsTiendas.get(x).getDistrito().equals(distrito)){
                ListaDistritos.add(distrito);
                ListahijosTiendas.put(distrito,lstempo);
                lstempo=new ArrayList<>();
            }
            lstempo.add(lsTiendas.get(x));
            distrito=lsTiendas.get(x).getDistrito();
        }
        // guardar el ultimo distrito
        if(lsTiendas.size()>0){
            ListaDistritos.add(distrito);
            ListahijosTiendas.put(distrito,lstempo);
        }
    }
    /**
     * Adds eight fixed district names, then fetches one page each: suffixes 1 to 7 for the first
     * seven districts and "9" for the eighth. Each tr after the first gives a store from its
     * second and third td cells. If the eighth page throws IOException, that district still gets
     * an empty list.
     */
    private void descargar() {
        //define distritos
        ListaDistritos.add("Distrito I");
        ListaDistritos.add("Distrito II");
        ListaDistritos.add("Distrito III");
        ListaDistritos.add("Distrito IV");
        ListaDistritos.add("Distrito V");
        ListaDistritos.add("Distrito VI");
        ListaDistritos.add("Distrito VII");
        ListaDistritos.add("Distrito VIII");
        List<Tienda> ListTiendas;
        //descarga de cada distrito
        for(int y=1;y<=7;y++) {
            ListTiendas = new ArrayList<>();
            try {
                // 20-second timeout per page. A page that fails leaves its district with no stores.
                Document doc = Jsoup.connect(BLOG_URL + String.valueOf(y)).timeout(20000).get();//conexion
                Elements filas = doc.select("tr");
                // x starts at 1, so the first tr of each page is skipped.
                for (int x = 1; x < filas.size(); x++) {
                    Tienda t = new Tienda();
                    Elements e = filas.get(x).select("td");
                    t.setNombre(e.get(1).text());
                    t.setDireccion(e.get(2).text());
                    ListTiendas.add(t);
                }
                ListahijosTiendas.put(ListaDistritos.get(y-1),ListTiendas);
            } catch (IOException e) {
                e.printStackTrace();
                ListahijosTiendas.put(ListaDistritos.get(y-1),ListTiendas);
            }
        }
        try {
            ListTiendas = new ArrayList<>();
            Document doc = Jsoup.connect(BLOG_URL + "9").timeout(20000).get();//conexion
            Elements filas = doc.select("tr");
            for (int x = 1; x < filas.size(); x++) {
                Tienda t = new Tienda();
                Elements e = filas.get(x).select("td");
                t.setNombre(e.get(1).text());
                t.setDireccion(e.get(2).text());
                ListTiendas.add(t);
            }
            // Index 7 is "Distrito VIII", the last name added above.
            ListahijosTiendas.put(ListaDistritos.get(7),ListTiendas);
        } catch (IOException e) {
            e.printStackTrace();
            ListahijosTiendas.put(ListaDistritos.get(7),new ArrayList<>());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.venta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        if (item.getItemId() == R.id.action_settings) {
            // Clearing the cache first makes iniciar's cargarBD find nothing, so every district is
            // downloaded again.
            MisTarjetas ms = new MisTarjetas(ct);
            ms.borrarPuesto();
            iniciar();
            return true;
        }else
            return super.onOptionsItemSelected(item);
    }
}
