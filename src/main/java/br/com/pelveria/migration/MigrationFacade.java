/*
 * Backs up and restores entity instances through Java serialization, and finds which entity
 * classes can be offered for migration. A backup writes each selected object of each Migrated
 * entry to its own .dat file in a per-entity folder of a new temporary directory, zips that
 * directory and streams the zip back. A restore unzips an upload into a new temporary directory,
 * reads the .dat files in folders whose name matches a Migrated entry, and passes each object to
 * CloneMigratedEntity. Both calls keep the working directory in a shared field, which
 * criaEstruturaPasta needs set first, and both delete it in finally.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaIgnoreMigrate;
import br.com.pelveria.exception.ValidationException;
import br.com.pelveria.model.ICrudEntity;
import br.com.pelveria.model.MultiTenant;
import br.com.pelveria.util.BundleUtils;
import br.com.pelveria.util.JavaScriptUtils;
import br.com.pelveria.util.LogUtils;
import br.com.pelveria.util.ZipUtils;
import br.com.pelveria.util.type.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.metamodel.ManagedType;

import org.apache.commons.io.FileUtils;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

/**
 * Serviço gerenciado pelo CDI responsável por migração de dados (backup e restauração).
 */
@Dependent
public class MigrationFacade implements Serializable {

    // Each backup and each restore works in a new temporary directory of its own, deleted when it ends.
    private File diretorioDefault;

    /**
     * Supplies the tenant value that restauraDados parses with Long.valueOf and passes to each
     * clone.
     */
    @Inject
    private MultiTenant multiTenant;

    /**
     * Provides the persistence metamodel, used to list entity classes and to build the set of
     * classes a restore may deserialize.
     */
    @Inject
    private EntityManager entityManager;

    /**
     * Método de efetua backup de dados dinâmicas do sistema, conforme objetos selecionados.
     */
    public StreamedContent migraDados(List<Migrated> lista) {
        try {
            // A new, empty directory per call means this zip holds only files written by this
            // call.
            diretorioDefault = Files.createTempDirectory("migration").toFile();
            for (Migrated migrated : lista) {
                File diretorio = criaEstruturaPasta(migrated);
                Collection<?> listaDados = migrated.getListSelected();
                // Numbering restarts at 1 for each entry, so three selected items of an entity
                // named Pessoa become pessoa_1.dat, pessoa_2.dat and pessoa_3.dat in the folder
                // pessoa.
                int contador = 1;
                for (Object item : listaDados) {
                    //Salva em disco fisicamente
                    try (FileOutputStream arquivo = new FileOutputStream(diretorio.getAbsoluteFile() + "/" + migrated.getNameClassEntity().toLowerCase() + "_" + contador++ + ".dat");
                            ObjectOutputStream objeto = new ObjectOutputStream(arquivo)) {
                        // Each file holds exactly one object, matching restauraDados, which calls
                        // readObject once per file.
                        objeto.writeObject(item);
                        objeto.flush();
                    } catch (IOException ex) {
                        LogUtils.generate(ex);
                        // One failed write aborts the whole backup; the outer catch shows the
                        // message and finally removes the partial directory.
                        throw new ValidationException(BundleUtils.messageBundle("message.erroNaSerializacao"));
                    }
                }
            }

            if (!diretorioDefault.exists()) {
                throw new ValidationException(BundleUtils.messageBundle("message.diretorioInvalido"));
            }

            // createTempFile only reserves a unique path; the empty placeholder is deleted before
            // the zip is written to that same path.
            File arquivoTemporario = File.createTempFile("migracao", ".zip");
            String arquivo = arquivoTemporario.getAbsolutePath();
            arquivoTemporario.delete();
            ZipUtils.zipDirectory(diretorioDefault.getAbsolutePath(), arquivo);
            // The stream is opened before finally removes the working directory, and
            // StreamedContent reads it later; the zip file itself is deleted only at JVM exit.
            FileInputStream fileInputStream = new FileInputStream(arquivoTemporario);
            arquivoTemporario.deleteOnExit();
            JavaScriptUtils.showMessageBodySuccessNoRedirect();
            return new DefaultStreamedContent(fileInputStream, FileType.ZIP.getContentType(), "migracao.zip");
        } catch (Exception ex) {
            JavaScriptUtils.showMessageHeaderError(ex);
        } finally {
            FileUtils.deleteQuietly(diretorioDefault);
        }
        // Null is returned only after an exception was caught and its message shown.
        return null;
    }

    /**
     * Método utilizado para restaurar os dados necessários do sistema a partir de um arquivo compactado.
     */
    public void restauraDados(List<Migrated> lista, File arquivoUpload) {
        try {
            // Restore gets its own temporary directory, replacing whatever the shared field held.
            diretorioDefault = Files.createTempDirectory("migration").toFile();
            ZipUtils.decompress(arquivoUpload, diretorioDefault);
            if (!diretorioDefault.exists()) {
                return;
            }
            for (Migrated migrated : lista) {
                for (File diretorio : diretorioDefault.listFiles()) {
                    // Folders are matched by the lowercased entity name, the same naming the
                    // backup uses; unmatched folders are skipped, and since listFiles gives no
                    // order, files may be restored in any order.
                    if (migrated.getNameClassEntity().toLowerCase().equals(diretorio.getName())) {
                        for (File arquivo : diretorio.listFiles()) {
                            // Reading goes through criaLeitura, so a class outside the allowed set
                            // fails with InvalidClassException, which the catch below turns into
                            // the serialization error.
                            try (FileInputStream arquivoLeitura = new FileInputStream(arquivo);
                                    ObjectInputStream objLeitura = criaLeitura(arquivoLeitura)) {
                                ICrudEntity crudEntity = (ICrudEntity) objLeitura.readObject();
                                // Only an object passing this check is cloned under the current
                                // tenant; any other aborts the remaining restore through the outer
                                // catch.
                                if (migrated.getClassEntity().getClass().isAssignableFrom(crudEntity.getClass())) {
                                    CloneMigratedEntity.clone(Long.valueOf(multiTenant.get()), migrated.getClassFacade(), migrated.getClassManager(), crudEntity);
                                } else {
                                    throw new ValidationException(BundleUtils.messageBundle("message.migracaoDeEntidadeInvalida"));
                                }
                            } catch (ClassNotFoundException | IOException ex) {
                                LogUtils.generate(ex);
                                throw new ValidationException(BundleUtils.messageBundle("message.erroNaSerializacao"));
                            }
                        }
                    }
                }
            }
            JavaScriptUtils.showMessageBodySuccessNoRedirect();
        } catch (Exception ex) {
            JavaScriptUtils.showMessageHeaderError(ex);
        } finally {
            FileUtils.deleteQuietly(diretorioDefault);
        }
    }

    /**
     * Leitura de um arquivo de backup que só resolve as classes que um backup contém: os tipos gerenciados da unidade
     * de persistência, enums, tipos do JDK e do provedor JPA. Qualquer outra classe é recusada antes de ser lida.
     */
    private ObjectInputStream criaLeitura(final InputStream arquivo) throws IOException {
        // Managed types are collected once per file, before any object is read, so each
        // resolveClass check is a set lookup.
        final Set<Class<?>> tiposGerenciados = entityManager.getMetamodel().getManagedTypes().stream().map(ManagedType::getJavaType).collect(Collectors.toSet());
        // Prefixes are matched with startsWith on the full class name, so java.util. admits
        // java.util.ArrayList but not a class in javax.
        final String pacotesPermitidos = "java.lang.;java.util.;java.math.;java.time.;java.sql.;org.eclipse.persistence.";
        return new ObjectInputStream(arquivo) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                final Class<?> clazz = super.resolveClass(desc);
                Class<?> tipo = clazz;
                // Arrays are unwrapped to their element type, so String[][] is judged as String
                // and an entity array as that entity.
                while (tipo.isArray()) {
                    tipo = tipo.getComponentType();
                }
                final String nome = tipo.getName();
                // Primitives, enums, managed types of the persistence unit and classes in the
                // listed packages pass.
                if (tipo.isPrimitive() || tipo.isEnum() || tiposGerenciados.contains(tipo) || Arrays.stream(pacotesPermitidos.split(";")).anyMatch(nome::startsWith)) {
                    return clazz;
                }
                // Throwing here stops readObject before any instance of the refused class is
                // created.
                throw new InvalidClassException(desc.getName(), "classe não permitida em um backup");
            }
        };
    }

    /**
     * An existing folder of the same name is deleted first, so two Migrated entries with the same
     * lowercased entity name leave only the later entry's files.
     */
    private File criaEstruturaPasta(Migrated migrated) {
        try {
            if (!diretorioDefault.exists()) {
                diretorioDefault.mkdir();
            }
            File diretorio = new File(diretorioDefault.getAbsolutePath() + "/" + migrated.getNameClassEntity().toLowerCase());
            if (diretorio.exists()) {
                FileUtils.deleteDirectory(diretorio);
            }
            diretorio.mkdir();
            return diretorio;
        } catch (IOException e) {
            throw new ValidationException(BundleUtils.messageBundle("message.erroAoCriarEstruturaDePastas"));
        }
    }

    /**
     * Lists entity classes implementing ICrudEntity and lacking PelveRiaIgnoreMigrate, minus those
     * excluded by name fragment or by the relationship scan below.
     */
    public List<Class> pesquisaEntidades() {
        List<Class> lista = new ArrayList<>();
        List<Class> listaRemover = new ArrayList<>();
        // Fragments are matched with contains on the lowercased class name, so _aud excludes any
        // entity whose name contains it.
        String dirPackageLib = "br.com.dsfnet.corporativo;br.com.dsfnet.extarch;_aud";
        //Pesquisa classes
        entityManager.getMetamodel().getEntities().stream()
                .filter(entity -> entity.getJavaType() != null
                        && entity.getJavaType().getAnnotation(PelveRiaIgnoreMigrate.class) == null
                        && ICrudEntity.class.isAssignableFrom(entity.getJavaType())
                        && !Arrays.stream(dirPackageLib.split(";")).anyMatch(dir -> entity.getJavaType().getName().toLowerCase().contains(dir)))
                .forEach(entityType -> lista.add(entityType.getJavaType()));
        //Verifica classes relacionadas como ManyToOne e OneToMany
        for (Class clazz : lista) {
            System.out.println(clazz);
            // Only fields declared on the class itself are scanned, not inherited ones.
            for (Field field : clazz.getDeclaredFields()) {
                Class clazzField = null;
                Type type = null;
                // For a generic field such as List<Item> the first type argument is the related
                // class; otherwise the field's own type is used.
                if (ParameterizedType.class.isAssignableFrom(field.getGenericType().getClass())) {
                    ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                    type = parameterizedType.getActualTypeArguments()[0];
                    try {
                        clazzField = Class.forName(type.getTypeName());
                    } catch (Exception e) {
                        // tipo genérico sem classe carregável: ignorado
                    }
                } else {
                    clazzField = field.getType();
                }
                // Self references are skipped, so a class pointing to itself is not removed for
                // that field.
                if (clazzField != null && clazzField.getName().equals(clazz.getName())) {
                    continue;
                }
                // A class holding a ManyToOne is itself removed from the result.
                if (field.getAnnotation(ManyToOne.class) != null) {
                    listaRemover.add(clazz);
                }
                // For a OneToMany collection the element class is removed instead: if Pedido has a
                // OneToMany List<Item>, Item is dropped and Pedido stays unless it also has a
                // ManyToOne.
                if (field.getAnnotation(OneToMany.class) != null && type != null) {
                    listaRemover.add(clazzField);
                }
            }
        }
        lista.removeIf(clazz -> listaRemover.contains(clazz));
        return lista;
    }
}
