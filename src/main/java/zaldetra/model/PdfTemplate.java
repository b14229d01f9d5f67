package zaldetra.model;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.util.Strings;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import zaldetra.components.PDPanelView;
import zaldetra.config.Conf;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.db.Jsons;
import zaldetra.services.WatchFiles;
import zaldetra.utils.Archivo;

@JsonTypeName("layouts")
public class PdfTemplate extends JsonModel implements WatchFiles.OnPath<PdfTemplate> {

    /**
     * Templates are read from and written to the "data" folder under the user data dir.
     */
    public static final JsonDao<PdfTemplate> dao = new JsonDao<PdfTemplate>(PdfTemplate.class).setDir(Archivo.dir(Archivo.userDataDir, "data"));

    // Copia los layouts por defecto al directorio del usuario si aun no existen
    static {
        // The default file is copied only when the user file is missing, so edits already in the
        // user file are never overwritten.
        File dataFile = Archivo.file(Archivo.appDataDir, "data", "layouts.json");
        File userFile = Archivo.file(Archivo.userDataDir, "data", "layouts.json");
        if (dataFile.exists() && !userFile.exists()) {
            Archivo.copy(dataFile, userFile);
        }
    }

    public static final int ORIENTACION_AUTO = 0;
    public static final int ORIENTACION_HORIZONTAL = 1;
    public static final int ORIENTACION_VERTICAL = 2;

    /**
     * Nombre de la plantilla.
     */
    @JsonProperty
    public String nombre;

    /**
     * Impresora a usar
     */
    @JsonProperty
    public String impresora;

    /**
     * Paguina inicio a imprimir, comenza en 1.
     */
    @JsonProperty
    public int paguinaInicio = 1;

    /**
     * Paguina fin a imprimir, 0 todo.
     */
    @JsonProperty
    public int paguinaFin = 0;

    /**
     * Copias.
     */
    @JsonProperty
    public int copias = 1;

    /**
     * No imprimir paguinas en blanco.
     */
    @JsonProperty
    public boolean noImpBlanco = true;

    /**
     * Rgb, color reconocido como blanco.
     */
    @JsonProperty
    public int noImpBlancoRgb = Color.WHITE.getRGB();

    /**
     * Porcentaje de blanco 90%.
     */
    @JsonProperty
    public int noImpBlancoPorc = 90;

    /**
     * Orientación de la impresión.
     */
    @JsonProperty
    public int orientacion = ORIENTACION_AUTO;

    /**
     * Usar el area imprimible y el cutter.
     */
    @JsonProperty
    public boolean isUseCtrlMeasure = true;

    /**
     * AreaImprimible x, control manual del usuario.
     */
    @JsonProperty
    public float imageableX;

    /**
     * AreaImprimible y, control manual del usuario.
     */
    @JsonProperty
    public float imageableY;

    // WatchFiles

    /**
     * Folder a mirar
     */
    @JsonProperty
    public String path;

    /**
     * Filtrado de archivo por extensión (pdf|dat), separar con virgulas.
     */
    @JsonProperty
    public String lookFileExt = "pdf";

    /**
     * Filtrado de archivo por nombre, se filtrara por medio de contains.
     */
    @JsonProperty
    public boolean isLookFileName;
    /**
     * This is used only when isLookFileName is true. An empty value matches every file name.
     */
    @JsonProperty
    public String lookFileName = "";

    /**
     * Procesar el pdf como un .zip, y filtar por extensions de archivo dentro de este.
     */
    @JsonProperty
    public boolean isUnzip = true;

    /**
     * Cambiar la extension dentro del archivo original, solo se cambiara la extension no el contenido del archivo.
     */
    @JsonProperty
    public String postChangeExt = "dat";

    /**
     * Acción sobre el archivo despues de procesarlo.
     */
    @JsonProperty
    public int postProccesingFieAction = 0;

    /**
     * Ruta al cargar un archivo.
     */
    @JsonProperty
    public String rutaArchivo = System.getProperty("user.home");

    /**
     * Ruta y nombre para guardar el archivo.
     */
    @JsonProperty
    public String rutaSalida = Conf.PATH_APP_HOME;

    /**
     * Abir el archivo guardado.
     */
    @JsonProperty
    public boolean abrirAlCerrar = true;

    /**
     * Elminar el archivo al salir.
     */
    @JsonProperty
    public boolean eliminaAlSalir = false;

    /**
     * Configuracion del codigo zpl
     */
    @JsonProperty
    public ZplText zpl = new ZplText();

    /**
     * Cortes de paguinas.
     */
    @JsonProperty("layers")
    @JsonDeserialize(using = PdfCut.DeserializerList.class)
    public List<PdfCut> cuts = new ArrayList<>();

    /**
     * Imagenes / logos.
     */
    @JsonProperty("images")
    @JsonDeserialize(using = PdfImg.DeserializerList.class)
    public List<PdfImg> images = new ArrayList<>();

    /**
     * Archivo en memoria ultima vez que modifico.
     */
    @JsonIgnore
    public File pdfFileCache;

    /**
     * Documento en memoria.
     */
    @JsonIgnore
    public PDDocument pdfDocCache;

    /**
     * pathFile cache
     */
    @JsonIgnore
    private File pathFile;

    public PdfTemplate() {
    }

    public PdfTemplate(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Validar la extensión de un archivo.
     *
     * @param fileExt ext target
     * @return bool
     */
    public boolean validExt(String fileExt) {
        // The comparison ignores case and surrounding spaces. For example, with lookFileExt "PDF,
        // dat", both "pdf" and " DAT" match. lookFileExt and fileExt must be non-null.
        String thisExt = lookFileExt.toLowerCase();
        fileExt = fileExt.trim().toLowerCase();
        // is simple ext
        if (!thisExt.contains(",") && thisExt.trim().equals(fileExt)) {
            return true;
        }
        // multi ext
        String exts[] = thisExt.split(Pattern.quote(","));
        for (String ext : exts) {
            if (ext.trim().equals(fileExt)) {
                return true;
            }
        }
        return false;
    }

    public boolean validExt(File file) {
        return validExt(Archivo.ext(file));
    }

    /**
     * Validar nombre de archivo.
     */
    public boolean validLookFileName(File file) {
        // With the name filter off, every file passes.
        if (!isLookFileName) {
            return true;
        }
        String fname = file.getName().toLowerCase();
        String floockFileName = lookFileName.toLowerCase();
        return fname.contains(floockFileName);
    }

    public File changeExt(File file) {
        // Only the extension is changed. If the rename fails, the original file is returned, so
        // the caller still holds a path that exists.
        File dest = Archivo.rename(file.getParent(), Archivo.basename(file), postChangeExt);
        return file.renameTo(dest) ? dest : file;
    }

    @Override
    public File path() {
        if (path == null) {
            return null;
        }
        // The File is rebuilt only when the path string changes. Otherwise the same instance is
        // returned.
        if (pathFile == null || !pathFile.getPath().equals(path)) {
            pathFile = new File(path);
        }
        return pathFile;
    }

    @Override
    public PdfTemplate model() {
        return this;
    }

    @Override
    public int compareTo(PdfTemplate o) {
        // Templates with a name filter are placed ahead of those without one. Two filtered
        // templates are ordered by their lookFileName.
        if (isLookFileName) {
            if (o.isLookFileName) {
                return lookFileName.compareTo(o.lookFileName);
            }
            return -1;
        }
        return o.isLookFileName ? 1 : 0;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(nombre);
        if (!Strings.isEmpty(impresora)) {
            result.append(" - ").append(impresora);
        }
        return result.toString();
    }

    /**
     * A read failure is printed, and an empty list is returned instead of an exception.
     */
    public static List<PdfTemplate> read() {
        try {
            return dao.all();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Jsons.asList();
    }

    public static boolean write(List<PdfTemplate> layouts) {
        try {
            // A write failure is printed and returned as false.
            dao.writeObjects(layouts);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void cerrarPdf() {
        Archivo.close(pdfDocCache);
        pdfDocCache = null;
    }

    public void leerPdf(File pdf) throws Exception {
        // The previous document is closed first, so only one loaded PDDocument is held at a time.
        cerrarPdf();
        // rutaArchivo and pdfFileCache are set before loading. If load throws, they point at the
        // new file while pdfDocCache stays null.
        this.rutaArchivo = pdf.getParent();
        pdfFileCache = pdf;
        pdfDocCache = PDDocument.load(pdf);
    }

    /**
     * Crear vista de paguinas.
     */
    public void crearPaguinas(PDPanelView panelPdf) throws Exception {
        panelPdf.createPages(this);
    }

}
