/*
 * Converts PickList items by their toString text: getAsString renders a Migrated, and getAsObject
 * returns the first item in the DualListModel, source before target, whose text equals the
 * submitted value.
 */
package br.com.pelveria.migration;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.primefaces.component.picklist.PickList;
import org.primefaces.model.DualListModel;

@FacesConverter("pickListMigratedConverter")
public class PickListMigratedConverter implements Converter {
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String submittedValue) {
        Object ret = null;
        // Any other component, or no match, yields null.
        if (component instanceof PickList) {
            DualListModel dl = (DualListModel) ((PickList) component).getValue();
            for (Object o : dl.getSource()) {
                String id = "" + o;
                if (submittedValue.equals(id)) {
                    ret = o;
                    break;
                }
            }
            if (ret == null) {
                for (Object o : dl.getTarget()) {
                    String id = "" + o;
                    if (submittedValue.equals(id)) {
                        ret = o;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // Any value that is not a Migrated, null included, becomes an empty string.
        String texto = "";
        if (value instanceof Migrated) {
            texto = value.toString();
        }
        return texto;
    }
}
