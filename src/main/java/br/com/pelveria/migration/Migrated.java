/*
 * Holds the migration screen's state for one entity type: a prototype instance that identifies the
 * type, the rows loaded for it and the rows chosen. The type's facade and manager are not
 * injected. carregaFacadeEManager finds them on first use by searching the Weld bean manager for
 * CRUD beans whose generic superclass names the type, and keeps them. getNameClassEntity gives the
 * label used to show and sort types.
 */
package br.com.pelveria.migration;

import br.com.pelveria.crud.facade.ICrudFacade;
import br.com.pelveria.crud.manager.ICrudManager;
import br.com.pelveria.model.IBaseEntity;
import br.com.pelveria.model.ICrudEntity;
import br.com.pelveria.util.BundleUtils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.CDI;

import org.jboss.weld.bean.builtin.BeanManagerProxy;
import org.jboss.weld.manager.BeanManagerImpl;

public class Migrated {

    /**
     * Only its class is used: it is compared by name with bean type arguments and forms the label
     * key.
     */
    private ICrudEntity classEntity;
    private ICrudFacade classFacade;
    private ICrudManager classManager;
    /**
     * Rows shown as not chosen; MigrationAction fills this list lazily and empties it when all
     * rows are chosen by default.
     */
    private List<ICrudEntity> listAvailable;
    /**
     * Rows chosen for migration; MigrationAction gives this same list to the rows picker as its
     * target.
     */
    private List<ICrudEntity> listSelected;

    public Migrated(final ICrudEntity classEntity) {
        listAvailable = new ArrayList<>();
        listSelected = new ArrayList<>();
        this.classEntity = classEntity;
    }

    public IBaseEntity getClassEntity() {
        return classEntity;
    }

    public void setClassEntity(final ICrudEntity classEntity) {
        this.classEntity = classEntity;
    }

    public List<ICrudEntity> getListAvailable() {
        return listAvailable;
    }

    public void setListAvailable(final List<ICrudEntity> listAvailable) {
        this.listAvailable = listAvailable;
    }

    public List<ICrudEntity> getListSelected() {
        return listSelected;
    }

    public void setListSelected(final List<ICrudEntity> listSelected) {
        this.listSelected = listSelected;
    }

    public ICrudFacade getClassFacade() {
        carregaFacadeEManager();
        return classFacade;
    }

    public ICrudManager getClassManager() {
        carregaFacadeEManager();
        return classManager;
    }

    private void carregaFacadeEManager() {
        // Both are resolved together whenever either is missing.
        if (classFacade == null || classManager == null) {
            Class manager = null;
            Class facade = null;

            // The cast and unwrap require Weld. getBeans(Object.class) returns every bean, then
            // narrowed to those implementing ICrudManager or ICrudFacade.
            final BeanManagerProxy beanManagerProxy = (BeanManagerProxy) CDI.current().getBeanManager();
            final BeanManagerImpl beanManager = beanManagerProxy.unwrap();
            final List<Bean<?>> listaBean = beanManager.getBeans(Object.class).stream()
                    .filter(bean -> (ICrudManager.class.isAssignableFrom(bean.getBeanClass()) || ICrudFacade.class.isAssignableFrom(bean.getBeanClass())))
                    .collect(Collectors.toList());

            for (final Bean bean : listaBean) {
                // A bean whose generic superclass has no type arguments cannot name the entity, so
                // it is skipped.
                if (!ParameterizedType.class.isAssignableFrom(bean.getBeanClass().getGenericSuperclass().getClass())) {
                    continue;
                }

                final ParameterizedType parameterizedType = (ParameterizedType) bean.getBeanClass().getGenericSuperclass();
                // A bean matches when any type argument of its superclass has the entity class's
                // full name. If several beans of one kind match, the last one met wins.
                final boolean anyMatch = Arrays.stream(parameterizedType.getActualTypeArguments())
                        .anyMatch(type -> classEntity.getClass().getName().equals(type.getTypeName()));
                if (!anyMatch) {
                    continue;
                }

                // A bean implementing both interfaces is recorded as both.
                if (ICrudManager.class.isAssignableFrom(bean.getBeanClass())) {
                    manager = bean.getBeanClass();
                }
                if (ICrudFacade.class.isAssignableFrom(bean.getBeanClass())) {
                    facade = bean.getBeanClass();
                }
            }
            // Instances are then obtained from CDI by bean class, so the stored objects are
            // container-managed beans.
            classFacade = (ICrudFacade) CDI.current().select(facade).get();
            classManager = (ICrudManager) CDI.current().select(manager).get();
        }
    }

    public String getNameClassEntity() {
        if (classEntity == null) {
            return "";
        }

        // Lower-cases the first letter of the simple name and removes "Entity" to form the bundle
        // key; for example ProdutoEntity gives "label.produto".
        final String name = classEntity.getClass().getSimpleName().substring(0, 1).toLowerCase() + classEntity.getClass().getSimpleName().substring(1);
        return BundleUtils.messageBundle("label." + name.replace("Entity", ""));
    }
}
