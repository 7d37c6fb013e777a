/*
 * main runs the whole build step in one pass and shares three static fields with the helpers.
 * knownAttrs is filled once by loadKnownAttrs from aapt's dump of the framework APK, and it must
 * be complete before any resource XML is filtered. maxApi bounds which version-qualified folders
 * copyFilteredRes keeps, and report collects one counter per rewrite or drop the filters make.
 * Every AAR is extracted, but manifests, resources and package names are gathered only from main
 * ones. The merged manifest, the aapt command line and the filter report are all written before
 * aapt starts, so they remain after an aapt failure.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by exec-maven-plugin (java source-file mode) in generate-sources.
 *
 * Inputs (written by maven-dependency-plugin:build-classpath):
 *   target/aar-main.txt  compile+runtime AARs, in Maven's resolution order
 *   target/aar-all.txt   every AAR incl. test scope
 * Does:
 *   1. extracts each AAR to target/aars/NAME
 *   2. unzips classes.jar and libs/*.jar of main AARs into target/classes,
 *      of test-only AARs into target/test-classes
 *   3. copies each AAR's res/ to target/aar-res/NAME, dropping resource folders
 *      for API > framework level and neutralising references to android:
 *      attributes the API-29 framework-res.apk does not have
 *   4. runs Debian's aapt once: R.java for the app and every library package,
 *      plus target/resources.ap_
 *   5. writes target/merged-manifest/AndroidManifest.xml: the app manifest plus the <application> components,
 *      meta-data and uses-permission of every library manifest (a simple merge: same-named elements
 *      get their children unioned; no tools: rules besides tools:node="remove"); Robolectric reads it
 *   6. writes com/android/tools/test_config.properties into target/test-classes
 *
 * Usage: java build/AarPrep.java BASEDIR FRAMEWORK_RES_APK [MAX_API]
 */
public class AarPrep {
  /**
   * Set by main from the first argument before any helper that reads them runs.
   */
  static Path base, target;
  /**
   * Attribute names without the android: prefix that the framework APK defines; every filter asks
   * this set whether an android:X reference may stay.
   */
  static Set<String> knownAttrs = new HashSet<>();
  /**
   * A third argument replaces this default. A folder qualified -vN with N above it is dropped:
   * with 29, values-v30 is skipped but values-v29 is copied.
   */
  static int maxApi = 29;
  /**
   * Counts keyed by description and bumped with merge; the TreeMap makes the report file list its
   * keys in sorted order.
   */
  static final TreeMap<String, Integer> report = new TreeMap<>();

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    String frameworkRes = args[1];
    if (args.length > 2) maxApi = Integer.parseInt(args[2]);
    target = base.resolve("target");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    // A missing or blank list file gives an empty list, so a project without AARs still reaches
    // the aapt step.
    List<Path> mainAars = readList(target.resolve("aar-main.txt"));
    List<Path> allAars = readList(target.resolve("aar-all.txt"));
    // Must run before the loop, because filterXml consults knownAttrs for every copied XML file.
    loadKnownAttrs(frameworkRes);

    List<String> resDirs = new ArrayList<>();
    List<Path> libManifests = new ArrayList<>();
    LinkedHashSet<String> packages = new LinkedHashSet<>();
    Path aarsDir = target.resolve("aars"), resOut = target.resolve("aar-res");
    // aar-res is rebuilt from nothing each run, so folders of AARs no longer listed never reach
    // aapt.
    deleteTree(resOut);
    for (Path aar : allAars) {
      // Membership uses Path equality, so both lists must spell an AAR's path the same way; an AAR
      // missing from aar-main.txt is treated as test-only.
      boolean isMain = mainAars.contains(aar);
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = aarsDir.resolve(name);
      deleteTree(dir);
      unzip(aar, dir, null);
      Path dest = isMain ? classes : testClasses;
      // Files.copy with REPLACE_EXISTING lets a later jar overwrite a same-named class, so among
      // duplicates the AAR listed last in aar-all.txt wins.
      if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), dest, AarPrep::keepClassEntry);
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
          for (Path j : ds) unzip(j, dest, AarPrep::keepClassEntry);
        }
      }
      // Test-only AARs contribute classes only: no manifest, resources or R package.
      if (!isMain) continue;
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (Files.exists(dir.resolve("AndroidManifest.xml"))) libManifests.add(dir.resolve("AndroidManifest.xml"));
      Path res = dir.resolve("res");
      // hasFiles makes a res tree that holds only empty folders count as absent.
      if (Files.isDirectory(res) && hasFiles(res)) {
        Path out = resOut.resolve(name);
        copyFilteredRes(res, out);
        resDirs.add(out.toString());
        // A package is added only when its resources were copied, so R classes are generated just
        // for libraries with resources; the LinkedHashSet drops duplicate packages and keeps
        // first-seen order.
        if (pkg != null) packages.add(pkg);
      }
    }

    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    String appPkg = manifestPackage(manifest);
    // The app package reaches aapt through -M, so it is kept out of --extra-packages; a null
    // appPkg removes nothing.
    packages.remove(appPkg);
    // Robolectric (binary resources) takes package info and meta-data from the manifest compiled into
    // resources.ap_, so the merged manifest is what aapt gets too
    Path merged = target.resolve("merged-manifest/AndroidManifest.xml"); // aapt insists on this file name
    Files.createDirectories(merged.getParent());
    mergeManifests(manifest, libManifests, appPkg, merged);
    Path gen = target.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    // -f overwrites existing output, -m writes R.java into package directories under -J,
    // --no-crunch skips PNG processing, and --auto-add-overlay lets the later -S directories add
    // resources the first one lacks.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--no-crunch", "--auto-add-overlay",
        "-M", merged.toString(), "-I", frameworkRes,
        "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
    // Packages are joined with colons, so a.b and c.d become a.b:c.d.
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    Path appRes = base.resolve("src/main/res");
    // The app's res directory, when present, is passed before every library directory.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // Written before aapt runs, so the failure message below can point to it.
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // Nothing is written when no filter fired.
    if (!report.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      report.forEach((k, v) -> sb.append(v).append('\t').append(k).append('\n'));
      Files.writeString(target.resolve("aar-res-filter-report.txt"), sb.toString());
    }
    // inheritIO sends aapt's output and errors straight into the build log.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc + " (command in target/aapt-command.txt)");

    // Robolectric binary-resources configuration
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
    props.setProperty("android_merged_manifest", merged.toString());
    props.setProperty("android_merged_assets", assets.toString());
    props.setProperty("android_custom_package", appPkg);
    try (OutputStream o = Files.newOutputStream(cfg)) { props.store(o, "generated by build/AarPrep.java"); }
    // The +1 counts the app package alongside the library packages.
    System.out.println("AarPrep: " + allAars.size() + " AARs, " + resDirs.size() + " resource dirs, R for "
        + (packages.size() + 1) + " packages");
  }

  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  /**
   * Parses the app manifest as the base document, then walks the library manifests in order. For
   * each one it inserts the uses-permission elements whose android:name the app lacks just before
   * <application>, and passes each child of the library's <application> to mergeInto. Namespace
   * awareness is needed for the getAttributeNS lookups. The result is written as indented XML.
   */
  static void mergeManifests(Path app, List<Path> libs, String appPkg, Path out) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(app.toFile());
    Element root = doc.getDocumentElement();
    Element appEl = firstChild(root, "application");
    // A manifest without <application> gets an empty one, so library components still have
    // somewhere to go.
    if (appEl == null) { appEl = doc.createElement("application"); root.appendChild(appEl); }
    for (Path lib : libs) {
      Document ld = f.newDocumentBuilder().parse(lib.toFile());
      Element lroot = ld.getDocumentElement();
      // getAttribute returns an empty string when package is absent, and fullName then leaves
      // relative names unchanged.
      String libPkg = lroot.getAttribute("package");
      for (Element e : children(lroot)) {
        // Permissions are matched on the raw android:name, so each name appears once and the first
        // one seen is kept.
        if (e.getTagName().equals("uses-permission") && findNamed(root, "uses-permission", e.getAttributeNS(ANDROID_NS, "name")) == null) {
          root.insertBefore(prepare(doc, e, appPkg, libPkg), appEl);
        }
      }
      Element lapp = firstChild(lroot, "application");
      if (lapp == null) continue;
      for (Element e : children(lapp)) mergeInto(doc, appEl, e, appPkg, libPkg);
    }
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
  }

  /**
   * Skips an element marked tools:node="remove". Otherwise it appends a copy when parent has no
   * element with the same tag and expanded name. If such an element exists, it unions their
   * children instead: an unnamed child is always appended, a named one only if missing. An element
   * with no android:name never matches and is always appended. Example: .Foo from library com.lib
   * becomes com.lib.Foo and merges into an existing com.lib.Foo.
   */
  static void mergeInto(Document doc, Element parent, Element e, String appPkg, String libPkg) {
    if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) return;
    String name = fullName(e.getAttributeNS(ANDROID_NS, "name"), libPkg);
    Element existing = name.isEmpty() ? null : findNamed(parent, e.getTagName(), name);
    if (existing == null) { parent.appendChild(prepare(doc, e, appPkg, libPkg)); return; }
    for (Element c : children(e)) {
      String cn = c.getAttributeNS(ANDROID_NS, "name");
      if (cn.isEmpty() || findNamed(existing, c.getTagName(), fullName(cn, libPkg)) == null) existing.appendChild(prepare(doc, c, appPkg, libPkg));
    }
  }

  /**
   * Expands a leading-dot class name against the package: ".ui.Main" with "com.lib" gives
   * "com.lib.ui.Main"; any other name comes back unchanged.
   */
  static String fullName(String n, String pkg) { return n.startsWith(".") ? pkg + n : n; }

  static Node prepare(Document doc, Element e, String appPkg, String libPkg) {
    // A deep import copies the element and its subtree into doc, so fix rewrites the copy and the
    // library document is left as parsed.
    Element c = (Element) doc.importNode(e, true);
    fix(c, appPkg, libPkg);
    return c;
  }

  /**
   * Removes every tools: attribute, replaces ${applicationId} with the app package in the
   * remaining values, and expands relative android:name values, recursing through all descendant
   * elements.
   */
  static void fix(Element e, String appPkg, String libPkg) {
    NamedNodeMap attrs = e.getAttributes();
    // Walks backwards because the NamedNodeMap is live; removing an attribute during a forward
    // walk would shift the next one into the removed index and skip it.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) { e.removeAttributeNode(a); continue; }
      String v = a.getValue().replace("${applicationId}", appPkg);
      if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name")) v = fullName(v, libPkg);
      a.setValue(v);
    }
    for (Element c : children(e)) fix(c, appPkg, libPkg);
  }

  static Element firstChild(Element p, String tag) {
    for (Element c : children(p)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  static Element findNamed(Element p, String tag, String name) {
    for (Element c : children(p)) if (c.getTagName().equals(tag) && c.getAttributeNS(ANDROID_NS, "name").equals(name)) return c;
    return null;
  }

  /**
   * Collects only Element nodes, skipping text and comments, into a new list, so callers can
   * append to p while iterating over the result.
   */
  static List<Element> children(Element p) {
    List<Element> out = new ArrayList<>();
    for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
    return out;
  }

  /**
   * Rejects module-info.class at any depth, plus signature files and the manifest under META-INF.
   * These exist once per jar and would overwrite one another in the shared output folder.
   */
  static boolean keepClassEntry(String name) {
    if (name.equals("module-info.class") || name.endsWith("/module-info.class")) return false;
    if (name.startsWith("META-INF/") && (name.endsWith(".SF") || name.endsWith(".RSA") || name.endsWith(".DSA")
        || name.equals("META-INF/MANIFEST.MF"))) return false;
    return true;
  }

  /**
   * Entries are split on the platform path separator (':' on Unix) and trimmed; a missing or blank
   * file yields an empty list.
   */
  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(f)) return out;
    String s = Files.readString(f).trim();
    if (s.isEmpty()) return out;
    for (String e : s.split(Pattern.quote(File.pathSeparator))) out.add(Paths.get(e.trim()));
    return out;
  }

  /**
   * Collects each android:attr name from the spec lines of aapt's resource dump. The floor of 1000
   * names means a failed dump, such as a missing aapt or an unreadable APK, stops the build.
   * Without it, nearly every android: attribute would be filtered out.
   */
  static void loadKnownAttrs(String frameworkRes) throws Exception {
    // Merging stderr into stdout means reading one stream drains both, so the process cannot stall
    // on a full error pipe.
    Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).redirectErrorStream(true).start();
    Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]{8} android:attr/(\\w+):");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        Matcher m = pat.matcher(line);
        if (m.find()) knownAttrs.add(m.group(1));
      }
    }
    p.waitFor();
    if (knownAttrs.size() < 1000) throw new RuntimeException("could not read attrs of " + frameworkRes);
  }

  /**
   * Uses a regex on the raw text and takes the first package="..." match; returns null for a
   * missing file or when nothing matches.
   */
  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  /**
   * Captures a trailing API qualifier: drawable-v21 yields 21 and values-night-v31 yields 31,
   * while values-night yields nothing and is always kept.
   */
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

  /**
   * Copies each folder under res into out, skipping loose top-level files and folders whose
   * version qualifier exceeds maxApi. XML files pass through filterXml, using the values rules
   * when the folder name starts with "values". All other files are copied byte for byte.
   */
  static void copyFilteredRes(Path res, Path out) throws IOException {
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) {
      for (Path folder : ds) {
        if (!Files.isDirectory(folder)) continue;
        String fname = folder.getFileName().toString();
        Matcher vm = VERSION_QUALIFIER.matcher(fname);
        if (vm.find() && Integer.parseInt(vm.group(1)) > maxApi) {
          report.merge("dropped folder " + fname, 1, Integer::sum);
          continue;
        }
        Path of = out.resolve(fname);
        Files.createDirectories(of);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
          for (Path f : files) {
            Path dest = of.resolve(f.getFileName().toString());
            if (f.toString().endsWith(".xml")) {
              String s = Files.readString(f, StandardCharsets.UTF_8);
              String t = filterXml(s, fname.startsWith("values"));
              Files.writeString(dest, t, StandardCharsets.UTF_8);
            } else {
              Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
      }
    }
  }

  // <attr [format=".."] name="android:X" [format=".."]/> inside a declare-styleable
  static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:(\\w+)\"(?:\\s+format=\"[^\"]*\")?\\s*/>");
  // <id name="x"/> (newer AAPT2 shorthand) -> <item type="id" name="x"/>
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  // <item name="android:X">...</item> in a style
  static final Pattern STYLE_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>[^<]*</item>)");
  // android:X="..." as an XML attribute
  static final Pattern XML_ATTR = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");
  // <dimen name="x">30%</dimen>: aapt 1 takes a fraction only in the <item type="dimen"> form
  static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
  // <dimen name="x">4</dimen>: a unitless number, which aapt 1 takes only as <item type="dimen" format="float">
  static final Pattern NUMBER_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\">\\s*([-0-9.]+)\\s*</dimen>");
  static final Pattern FWD_ID = Pattern.compile("=\"@id/");
  // ?android:attr/X or ?android:X references
  static final Pattern ATTR_REF = Pattern.compile("\\?android:(?:attr/)?(\\w+)");

  static String filterXml(String s, boolean isValues) {
    if (isValues) {
      // keep the R.styleable.Foo_android_X field that library code reads: declare a
      // harmless app-namespace attr named android_X in place of the missing platform one
      // platform attrs may not be re-declared with a format in aapt 1
      s = replaceAll(STYLEABLE_ATTR, s, m -> knownAttrs.contains(m.group(1))
          ? "<attr name=\"android:" + m.group(1) + "\"/>"
          : count("styleable attr android:" + m.group(1),
              "<attr name=\"android_" + m.group(1) + "\" format=\"float|integer|reference|color|dimension|boolean|string\"/>"));
      s = replaceAll(PERCENT_DIMEN, s, m -> count("percent dimen", "<item name=\"" + m.group(1) + "\" type=\"dimen\">" + m.group(2) + "</item>"));
      s = replaceAll(NUMBER_DIMEN, s, m -> count("number dimen", "<item name=\"" + m.group(1) + "\" type=\"dimen\" format=\"float\">" + m.group(2) + "</item>"));
      s = replaceAll(ID_TAG, s, m -> count("id tag", "<item type=\"id\" name=\"" + m.group(1) + "\"/>"));
      // An empty replacement deletes the item, and the pattern's leading \s* takes its indentation
      // and line break with it.
      s = replaceUnknown(STYLE_ITEM, s, m -> "", "style item");
    }
    // Runs on every file: an unknown android:X="..." is removed along with its leading whitespace,
    // and a known one is written back unchanged.
    s = replaceUnknown(XML_ATTR, s, m -> "", "xml attribute");
    if (!isValues) {
      // AAPT2 accepts forward references "@id/x" to ids created later with "@+id/x"; aapt 1 does not
      s = replaceAll(FWD_ID, s, m -> "=\"@+id/");
    }
    // Unknown ?android: references are only counted under an UNHANDLED key; the text passes
    // through unchanged for aapt to resolve.
    s = replaceUnknownRef(s);
    return s;
  }

  /**
   * Maps one match to its replacement text.
   */
  interface Repl { String apply(Matcher m); }

  /**
   * Counts one occurrence under what and hands back result unchanged, so counting fits inside a
   * Repl lambda.
   */
  static String count(String what, String result) { report.merge(what, 1, Integer::sum); return result; }

  static String replaceAll(Pattern p, String s, Repl repl) {
    Matcher m = p.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(repl.apply(m)));
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Like replaceAll, but only matches whose group 1 is missing from knownAttrs are replaced, each
   * counted under kind plus the attribute name; known ones are copied back verbatim.
   */
  static String replaceUnknown(Pattern p, String s, Repl repl, String kind) {
    Matcher m = p.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String attr = m.group(1);
      if (knownAttrs.contains(attr)) { m.appendReplacement(sb, Matcher.quoteReplacement(m.group())); continue; }
      report.merge(kind + " android:" + attr, 1, Integer::sum);
      m.appendReplacement(sb, Matcher.quoteReplacement(repl.apply(m)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static String replaceUnknownRef(String s) {
    Matcher m = ATTR_REF.matcher(s);
    while (m.find()) {
      if (!knownAttrs.contains(m.group(1))) report.merge("UNHANDLED attr reference ?android:" + m.group(1), 1, Integer::sum);
    }
    return s;
  }

  /**
   * Walks the whole tree and returns true at the first regular file found.
   */
  static boolean hasFiles(Path dir) throws IOException {
    try (var st = Files.walk(dir)) { return st.anyMatch(Files::isRegularFile); }
  }

  interface EntryFilter { boolean keep(String name); }

  /**
   * Extracts the entries the filter keeps (a null filter keeps all). Each target path is
   * normalized and must stay under dest, so a name such as ../x throws an IOException. Directories
   * come from directory entries or as parents of files, and files overwrite whatever is already
   * there.
   */
  static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        String n = e.getName();
        if (filter != null && !filter.keep(n)) continue;
        Path out = dest.resolve(n).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + n);
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Deletes p and everything under it. Reverse-sorted paths put a child such as a/b before its
   * parent a, so each directory is already empty when it is deleted. A failed delete escapes as
   * UncheckedIOException.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var st = Files.walk(p)) {
      st.sorted(Comparator.reverseOrder()).forEach(x -> { try { Files.delete(x); } catch (IOException e) { throw new UncheckedIOException(e); } });
    }
  }
}
