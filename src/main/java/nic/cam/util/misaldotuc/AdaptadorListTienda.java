/*
 * Feeds an ExpandableListView with two levels: each group is a district string from the list, and
 * its children are the Tienda objects stored in the map under that same string. Group order comes
 * from the list alone, and every child lookup goes through the list first and then the map. Group
 * rows use the platform's one-line expandable item, while store rows inflate the layout passed to
 * the constructor and fill its name and address views.
 */
package nic.cam.util.misaldotuc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A group per district showing its name, a child per store showing its name and address.
 */
public class AdaptadorListTienda extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private int layout;
    private List<String> distritos;
    private Map<String, List<Tienda>> tiendas;

    public AdaptadorListTienda(Context context, int layout, List<String> distritos, Map<String, List<Tienda>> tiendas) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.distritos = distritos;
        this.tiendas = tiendas;
    }

    @Override
    public int getGroupCount() {
        return distritos.size();
    }
    @Override
    public int getChildrenCount(int grupo) {
        // Precondition: every district in the list must be a map key, since a missing key makes
        // get return null and this call fail.
        return tiendas.get(distritos.get(grupo)).size();
    }
    @Override
    public Object getGroup(int grupo) {
        return distritos.get(grupo);
    }
    @Override
    public Object getChild(int grupo, int hijo) {
        return tiendas.get(distritos.get(grupo)).get(hijo);
    }
    @Override
    public long getGroupId(int grupo) {
        return grupo;
    }
    @Override
    public long getChildId(int grupo, int hijo) {
        return hijo;
    }
    /**
     * Ids are only positions, and a child id is unique only within its group, so they change
     * whenever the lists change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int grupo, int hijo) {
        return true;
    }

    @Override
    public View getGroupView(int grupo, boolean expandido, View vista, ViewGroup padre) {
        // A recycled row is reused and only its text is replaced; attachToRoot is false because
        // the list view adds the row itself.
        if (vista == null)
            vista = inflater.inflate(android.R.layout.simple_expandable_list_item_1, padre, false);
        ((TextView) vista.findViewById(android.R.id.text1)).setText(distritos.get(grupo));
        return vista;
    }

    @Override
    public View getChildView(int grupo, int hijo, boolean ultimo, View vista, ViewGroup padre) {
        // Recycled child rows come from this same layout, so the nombretienda and direcciontienda
        // views are always present.
        if (vista == null)
            vista = inflater.inflate(layout, padre, false);
        Tienda t = (Tienda) getChild(grupo, hijo);
        ((TextView) vista.findViewById(R.id.nombretienda)).setText(t.getNombre());
        ((TextView) vista.findViewById(R.id.direcciontienda)).setText(t.getDireccion());
        return vista;
    }
}
