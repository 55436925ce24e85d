/*
 * Backs the migration screen, where the user picks entity types to export or restore and, for
 * export, narrows the rows of each type. init builds one Migrated per entity type and offers the
 * same instances in both type pickers. onSelect and onTransferEntity fill listMigration with one
 * type's rows through preencheLista, and onTransferDados keeps that type's chosen rows in step.
 * migraDados hands the chosen types to MigrationFacade for download. restauraDados hands them over
 * together with the upload that setUploadedFile wrote to a temporary file.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaViewScoped;
import br.com.pelveria.model.IBaseEntity;
import br.com.pelveria.model.ICrudEntity;
import br.com.pelveria.util.BundleUtils;
import br.com.pelveria.util.JavaScriptUtils;
import br.com.pelveria.util.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.TransferEvent;
import org.primefaces.model.DualListModel;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.UploadedFile;

@PelveRiaViewScoped
public class MigrationAction implements Serializable {

    /**
     * Types offered for export; its target holds the chosen Migrated objects.
     */
    private DualListModel listTypeMigration;
    /**
     * Types offered for restore, filled with the same Migrated objects as listTypeMigration.
     */
    private DualListModel listTypeRestore;
    /**
     * Rows of the type last selected or added: the source is its unchosen rows, the target its
     * chosen-row list.
     */
    private DualListModel listMigration;
    private List<?> listData;
    /**
     * The type whose rows listMigration shows; onTransferDados edits its chosen rows.
     */
    private Migrated migrated;
    private File file;
    private UploadedFile uploadedFile;

    /**
     * Migrated objects keyed by entity simple name, used in init to skip duplicate types.
     */
    private Map<String, Migrated> mapa;

    @Inject
    private MigrationFacade migrationFacade;

    @PostConstruct
    public void init() {
        mapa = new HashMap<>();
        listMigration = new DualListModel<>(new ArrayList<>(), new ArrayList<>());
        listTypeMigration = new DualListModel<>(new ArrayList<>(), new ArrayList<>());
        listTypeRestore = new DualListModel<>(new ArrayList<>(), new ArrayList<>());
        List<Migrated> lista = new ArrayList<>();
        for (final Class clazz : migrationFacade.pesquisaEntidades()) {
            // Because types are keyed by simple name, a second class with the same simple name in
            // another package is left out.
            if (mapa.get(clazz.getSimpleName()) == null) {
                try {
                    // newInstance needs an accessible no-argument constructor; a class that fails
                    // is logged and left out of both pickers.
                    final Migrated migrated = new Migrated((ICrudEntity) clazz.newInstance());
                    mapa.put(clazz.getSimpleName(), migrated);
                    lista.add(migrated);

                } catch (final Exception ex) {
                    LogUtils.generate(ex);
                }

            }
        }
        // Sorted by the bundle label each Migrated reports.
        lista = lista.stream().sorted((m1, m2) -> m1.getNameClassEntity().compareTo(m2.getNameClassEntity())).collect(Collectors.toList());
        listTypeMigration.getSource().addAll(lista);
        listTypeRestore.getSource().addAll(lista);
    }

    @PreDestroy
    public void destroy() {
        // The view's uploaded file goes with the view.
        FileUtils.deleteQuietly(file);
    }

    public StreamedContent migraDados() {
        // With no type chosen, an error message is shown and no download is produced.
        if (listTypeMigration.getTarget().isEmpty()) {
            JavaScriptUtils.showMessageHeaderError(BundleUtils.messageBundle("message.obrigatorioSelecionarPeloMenosUmaEntidade"));
            return null;
        }
        return migrationFacade.migraDados(listTypeMigration.getTarget());
    }

    public void restauraDados() {
        if (listTypeRestore.getTarget().isEmpty()) {
            JavaScriptUtils.showMessageHeaderError(BundleUtils.messageBundle("message.obrigatorioSelecionarPeloMenosUmaEntidade"));
            return;
        }
        // file stays null until something has been uploaded.
        migrationFacade.restauraDados(listTypeRestore.getTarget(), file);
    }

    public void onSelect(final SelectEvent event) {
        // Cleared first so that if loading rows fails inside preencheLista, the picker shows
        // nothing rather than the previous type's rows.
        listMigration = new DualListModel<>(new ArrayList<>(), new ArrayList<>());
        migrated = preencheLista((Migrated) event.getObject());
    }

    public void onTransferEntity(final TransferEvent event) {
        for (final Object item : event.getItems()) {
            if (event.isAdd()) {
                // An added type moves from source to target here, and a removed one moves back
                // below, so the chosen list follows each transfer.
                listTypeMigration.getSource().remove(item);
                listTypeMigration.getTarget().add(item);
                final Migrated migratedItem = (Migrated) item;
                preencheLista(migratedItem);
                // A type added with no rows chosen yet gets every loaded row chosen by default; a
                // type removed and added again keeps its earlier choice.
                if (migratedItem.getListSelected().isEmpty()) {
                    migratedItem.getListSelected().addAll(migratedItem.getListAvailable());
                    // Emptying the available list makes the next preencheLista reload it from the
                    // database. Rows already chosen are then filtered out, so with 5 rows all
                    // chosen the picker's source ends empty.
                    migratedItem.getListAvailable().clear();
                }
                // The rows list then shows the added type as it now stands, as after onSelect.
                migrated = preencheLista(migratedItem);

            } else {
                listTypeMigration.getSource().add(item);
                listTypeMigration.getTarget().remove(item);
            }
        }
    }

    public Migrated preencheLista(final Migrated migratedSelected) {
        try {
            // Rows load only while the available list is empty. At most 1000 rows are read, then
            // each is fetched again by id with its collections initialized, and that copy replaces
            // it. A type with no rows is queried again on each call.
            if (migratedSelected.getListAvailable().isEmpty()) {
                migratedSelected.getClassFacade().clientJpaql().setMaxResults(1000).collect().list().stream().forEach(item -> migratedSelected.getListAvailable().add((ICrudEntity) item));
                final List<ICrudEntity> lista = new ArrayList<>(migratedSelected.getListAvailable());
                migratedSelected.getListAvailable().clear();
                for (final ICrudEntity item : lista) {
                    final IBaseEntity entity = migratedSelected.getClassFacade().searchUniqueFilterIdAndInitializeCollections(item.getId());
                    migratedSelected.getListAvailable().add((ICrudEntity) entity);
                }
            }

            // Unchosen rows are those not in the chosen list by equals, sorted by toString; the
            // picker's target is the Migrated's own chosen list.
            final List<ICrudEntity> listaFiltrada = migratedSelected.getListAvailable().stream()
                    .filter(item -> !migratedSelected.getListSelected().contains(item))
                    .sorted((m1, m2) -> m1.toString().compareTo(m2.toString()))
                    .collect(Collectors.toList());
            listMigration = new DualListModel<>(listaFiltrada, migratedSelected.getListSelected());
        } catch (final Exception ex) {
            // Failures are only logged. The type is still returned, and listMigration keeps what
            // it held before.
            LogUtils.generate(ex);
        }
        return migratedSelected;
    }

    /**
     * Expects migrated to have been set by onSelect or onTransferEntity.
     */
    public void onTransferDados(final TransferEvent event) {
        for (final Object item : event.getItems()) {
            if (event.isAdd()) {
                migrated.getListSelected().add((ICrudEntity) item);
            } else {
                // Removal uses equals and removes one matching row.
                migrated.getListSelected().remove(item);
            }
        }
    }

    public DualListModel getListMigration() {
        return listMigration;
    }

    public void setListMigration(final DualListModel listMigration) {
        this.listMigration = listMigration;
    }

    public List<?> getListData() {
        return listData;
    }

    public void setListData(final List<?> listData) {
        this.listData = listData;
    }

    public DualListModel getListTypeMigration() {
        return listTypeMigration;
    }

    public void setListTypeMigration(final DualListModel listTypeMigration) {
        this.listTypeMigration = listTypeMigration;
    }

    public DualListModel getListTypeRestore() {
        return listTypeRestore;
    }

    public void setListTypeRestore(final DualListModel listTypeRestore) {
        this.listTypeRestore = listTypeRestore;
    }

    public boolean isArquivoImportado() {
        // True once a temporary file exists; setUploadedFile creates it on the first upload.
        return file != null;
    }

    public File getFile() {
        return file;
    }

    public void setFile(final File file) {
        this.file = file;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void handleFileUpload(final FileUploadEvent event) {
        setUploadedFile(event.getFile());
    }

    public void setUploadedFile(final UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
        try {
            // Each view keeps its own temporary file, "migracao…", which its next upload
            // overwrites.
            if (file == null) {
                this.file = File.createTempFile("migracao", null);
            }
            // If creating or writing the file fails, the error is only logged, and uploadedFile
            // still holds the new upload.
            FileUtils.writeByteArrayToFile(file, uploadedFile.getContents());

        } catch (final Exception ex) {
            LogUtils.generate(ex);
        }
    }

    public String getNomeArquivo() {
        if (uploadedFile == null) {
            return "";
        }
        // The name is the one the uploaded file was sent with, not the temporary file's name.
        return uploadedFile.getFileName();
    }

    public String getNomeClass(final Migrated migrated) {
        // A null type gets an empty label, the same result getNameClassEntity gives for a null
        // prototype.
        if (migrated == null) {
            return "";
        }
        return migrated.getNameClassEntity();
    }

}
