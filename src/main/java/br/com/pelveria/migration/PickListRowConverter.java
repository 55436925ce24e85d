package br.com.pelveria.migration;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.FacesConverter;

/**
 * Converter of the rows pick list: renders any row, and finds it back as PickListMigratedConverter does.
 */
@FacesConverter("pickListRowConverter")
public class PickListRowConverter extends PickListMigratedConverter {

    @Override
    public String getAsString(final FacesContext context, final UIComponent component, final Object value) {
        return String.valueOf(value);
    }
}
