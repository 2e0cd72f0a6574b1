/*
 * Android resource step for a Maven build without Gradle / Android SDK.
 * Run by exec-maven-plugin in generate-sources as a Java single-file program:
 *   java tools/AndroidRes.java basedir=... [key=value ...]
 *
 * 1. Unpacks every AAR listed by maven-dependency-plugin:build-classpath:
 *    classes.jar (+ libs/*.jar) -> target/classes (compile+runtime AARs) or
 *    target/test-classes (test-only AARs); res/ -> target/android/aars/<name>/res,
 *    patched so that Debian's aapt (aapt1) accepts it (see patchValues/patchXml).
 * 2. Writes target/android/gen-res/values/public.xml from the committed R.java, so that
 *    aapt assigns exactly the committed ids; committed ids that no res/ folder defines
 *    are declared (values/zz_stubs.xml); any other committed name without a resource is
 *    left out and reported.
 * 3. Runs aapt package -> target/android/resources.ap_ and target/android/R.txt.
 * 4. Checks that every committed id equals the id in the compiled table.
 * 5. Generates R.java for the app's own extra packages (all symbols) and for every
 *    AAR package (the symbols of its R.txt) into target/generated-sources/android-r.
 * 6. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass in main whose steps hand results forward through locals and three static
 * collections: opt holds the parsed arguments, warnings gathers messages printed only at the very
 * end, and unresolved is filled by writePublicXml and read by the id check so that names left out
 * of public.xml are not reported as mismatches. The AAR list from unpackAar feeds both the res/
 * folders that scanDeclared reads and the symbol keys later turned into library R classes by
 * writeR. The R.txt that aapt writes is the source of the id check and of every non-placeholder
 * line in each generated R class. Errors the tool detects go through fail, which exits the JVM, so
 * no later step runs after one.
 */
public class AndroidRes {
    /**
     * Parsed arguments by key; read only through opt(k, def), which falls back to the default for
     * keys not given.
     */
    static final Map<String, String> opt = new LinkedHashMap<>();
    /**
     * Non-fatal messages from any step, printed together after step 6 with a WARNING prefix.
     */
    static final List<String> warnings = new ArrayList<>();
    /**
     * Names of the form "R.type.name", kept sorted, that the committed R.java has but no res/
     * folder defines, so public.xml omits them.
     */
    static final Set<String> unresolved = new TreeSet<>();

    static String opt(String k, String def) { return opt.getOrDefault(k, def); }

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        // Splits each argument at its first '=', so "rOut=a=b" gives key rOut and value "a=b"; an
        // argument with no '=' or starting with '=' is dropped, and a repeated key keeps its last
        // value.
        for (String s : args) { int i = s.indexOf('='); if (i > 0) opt.put(s.substring(0, i), s.substring(i + 1)); }
        Path base = Paths.get(opt("basedir", ".")).toAbsolutePath().normalize();
        Path target = base.resolve(opt("target", "target"));
        Path work = target.resolve("android");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path manifest = base.resolve(opt("manifest", "src/main/AndroidManifest.xml"));
        Path appRes = base.resolve(opt("res", "src/main/res"));
        // With no committedR option, the empty path resolves to basedir itself, which is a
        // directory, so step 2 then uses an empty committed map and writes a public.xml with no
        // entries.
        Path committedR = base.resolve(opt("committedR", ""));
        Path rOut = target.resolve(opt("rOut", "generated-sources/android-r"));
        String appPackage = manifestPackage(Files.readString(manifest));
        List<String> ownPackages = splitList(opt("ownPackages", ""));
        // API level of the framework jar; library res folders qualified with a higher -vNN are
        // dropped in writePatchedRes.
        int fwApi = Integer.parseInt(opt("frameworkApi", "29"));

        // ---- 1. AARs -------------------------------------------------------------
        List<Path> mainAars = readClasspathFile(work.resolve("aars-main.txt"));
        List<Path> allAars = readClasspathFile(work.resolve("aars-all.txt"));
        Set<Path> mainSet = new HashSet<>(mainAars);
        List<Path> ordered = new ArrayList<>(mainAars);            // dependents before dependencies
        // Test-only AARs follow in their classpath order; an AAR listed in both files appears
        // once, in its main position.
        for (Path p : allAars) if (!mainSet.contains(p)) ordered.add(p);
        List<Aar> aars = new ArrayList<>();
        // Main AARs put their classes into target/classes and the others into target/test-classes,
        // and each one's folder under aars is named after its file name.
        for (Path p : ordered) aars.add(unpackAar(p, work.resolve("aars"), mainSet.contains(p) ? classes : testClasses, fwApi));

        // ---- 2. public.xml from the committed R.java -----------------------------
        Path genRes = work.resolve("gen-res");
        // Rebuilt on every run: zz_stubs.xml is only written when there are stubs, so without this
        // delete, a file from an earlier run could stay behind and feed aapt ids that are no
        // longer committed.
        deleteTree(genRes);
        Files.createDirectories(genRes.resolve("values"));
        Map<String, Map<String, Long>> committed = Files.exists(committedR) && !Files.isDirectory(committedR)
                ? parseRJava(Files.readString(committedR)) : new LinkedHashMap<>();
        List<Path> allResDirs = new ArrayList<>();
        // The app's res/ comes first, then each AAR's non-empty res/ in the order above; the same
        // list is scanned here and passed to aapt with -S.
        if (Files.isDirectory(appRes)) allResDirs.add(appRes);
        for (Aar a : aars) if (a.res != null) allResDirs.add(a.res);
        Map<String, Set<String>> declared = new HashMap<>();   // "type/normalized" -> declared names
        for (Path r : allResDirs) scanDeclared(r, declared);
        writePublicXml(committed, declared, genRes);

        // ---- 3. aapt ---------------------------------------------------------------
        List<String> cmd = new ArrayList<>(List.of(opt("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(),
                "-I", opt("framework", "/usr/share/android-framework-res/framework-res.apk")));
        cmd.add("-S"); cmd.add(genRes.toString());            // first -S = highest priority in aapt1
        // Added in that same order, after gen-res, so by the rule noted above, earlier folders
        // take precedence over later ones.
        for (Path r : allResDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve(opt("assets", "src/main/assets"));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Path apk = work.resolve("resources.ap_");
        Path aaptJava = work.resolve("aapt-java");   // aapt's own R.java output: not compiled, only R.txt is used
        deleteTree(aaptJava);
        Files.createDirectories(aaptJava);
        cmd.addAll(List.of("-F", apk.toString(), "-J", aaptJava.toString(), "--output-text-symbols", work.toString()));
        // Kept for reference only: each argument sits on its own line, ending in a shell line
        // continuation.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        // A non-zero exit ends the run through fail, with the whole aapt log in the message.
        run(cmd, work.resolve("aapt.log"));

        // ---- 4. check the committed ids ----------------------------------------------
        Map<String, String> symbols = new LinkedHashMap<>();      // "type/name" -> R.txt line
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // R.txt lines read "int type name value" or "int[] styleable name { ... }"; the limit
            // of 4 keeps the whole brace list in f[3], so "int[] styleable Foo { 0x7f010000,
            // 0x7f010001 }" is stored under key "styleable/Foo".
            String[] f = line.split(" ", 4);
            if (f.length >= 4) symbols.put(f[1] + "/" + f[2], line);
        }
        List<String> mismatches = new ArrayList<>();
        for (var t : committed.entrySet())
            for (var e : t.getValue().entrySet()) {
                String line = symbols.get(t.getKey() + "/" + e.getKey());
                // A name left out of public.xml had no fixed id requested, so whatever aapt gave
                // it, or its absence, is not compared.
                if (unresolved.contains("R." + t.getKey() + "." + e.getKey())) continue;
                // -1 marks a name missing from R.txt; Long.decode reads the "0x" hex form, so "int
                // string app_name 0x7f0b0001" yields 0x7f0b0001.
                long got = line == null ? -1 : Long.decode(line.split(" ", 4)[3].trim());
                if (got != e.getValue())
                    mismatches.add(String.format("R.%s.%s committed 0x%08x, aapt gave %s", t.getKey(), e.getKey(), e.getValue(),
                            line == null ? "nothing" : String.format("0x%08x", got)));
            }
        // Reached only after every entry is checked, so one failure lists all the differences at
        // once.
        if (!mismatches.isEmpty()) fail("committed R ids differ from the compiled table:\n  " + String.join("\n  ", mismatches));

        // ---- 5. R.java for own extra packages and for AAR packages --------------------
        deleteTree(rOut);
        // Each extra own package gets every compiled symbol, so its R matches the app's table
        // field for field.
        for (String pkg : ownPackages) writeR(rOut, pkg, new ArrayList<>(symbols.values()));
        Map<String, LinkedHashSet<String>> libSymbols = new TreeMap<>();
        for (Aar a : aars) {
            // An AAR with no manifest package or an empty R.txt gets no R class here, and neither
            // does the app's own package or any own package.
            if (a.pkg == null || a.rTxt.isEmpty() || a.pkg.equals(appPackage) || ownPackages.contains(a.pkg)) continue;
            // AARs that share a package merge into one R class; the LinkedHashSet drops repeated
            // keys and keeps the order in which they were first seen, and the TreeMap sorts the
            // packages.
            libSymbols.computeIfAbsent(a.pkg, k -> new LinkedHashSet<>()).addAll(a.rTxt);
        }
        int missing = 0;
        List<String> missingNames = new ArrayList<>();
        for (var e : libSymbols.entrySet()) {
            List<String> lines = new ArrayList<>();
            for (String key : e.getValue()) {
                String line = symbols.get(key);
                if (line == null) { line = placeholder(key, symbols); missing++; missingNames.add(e.getKey() + ":" + key); }
                if (line != null) lines.add(line);
            }
            writeR(rOut, e.getKey(), lines);
        }
        if (missing > 0) {
            // Lists each placeholder as "package:type/name".
            Files.write(work.resolve("missing-symbols.txt"), missingNames);
            warnings.add(missing + " library R.txt symbols are not in the compiled table (placeholders written, see "
                    + work.resolve("missing-symbols.txt") + ")");
        }

        // ---- 6. Robolectric build-system config ---------------------------------------
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Paths are absolute because base was made absolute and normalized, so the properties file
        // can be read no matter which directory the tests run from.
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n");

        for (String w : warnings) System.out.println("[android-res] WARNING: " + w);
        // The R class count is the number of own packages plus the number of library packages.
        System.out.printf("[android-res] %d AARs, %d symbols, %d R classes, %d ms%n", aars.size(), symbols.size(),
                ownPackages.size() + libSymbols.size(), System.currentTimeMillis() - t0);
    }

    // ================================================================== AARs
    static final class Aar { String name, pkg; Path res; List<String> rTxt = new ArrayList<>(); }

    /**
     * Unpacks one AAR into aarsDir/<name> unless a stamp shows this exact file was already
     * unpacked for the same classes folder. The package, the res/ folder and the R.txt keys are
     * read from the unpacked folder on every call, fresh or not.
     */
    static Aar unpackAar(Path aarFile, Path aarsDir, Path classesOut, int fwApi) throws IOException {
        Aar a = new Aar();
        a.name = aarFile.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarsDir.resolve(a.name);
        Path stamp = dir.resolve(".unpacked");
        // A stamp older than the AAR, or one that names another classes folder, counts as stale.
        // An AAR that moves from the test-only list to the main list is therefore unpacked again
        // into target/classes.
        boolean fresh = !(Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aarFile)) >= 0
                && Files.readString(stamp).equals(classesOut.toString()));
        if (fresh) {
            deleteTree(dir);
            Files.createDirectories(dir);
            // Collected first and sorted by path, so writePatchedRes writes them in a stable order
            // once the whole archive is read.
            Map<String, byte[]> resEntries = new TreeMap<>();
            try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aarFile))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    byte[] data = z.readAllBytes();
                    // The jars are unpacked straight into the shared classes folder; a class path
                    // that appears in two AARs ends up with the bytes of the AAR unpacked last.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(data, classesOut);
                    } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Files.write(dir.resolve(n), data);
                    } else if (n.startsWith("res/")) {
                        // Stored without the leading "res/", so keys look like "values/values.xml"
                        // or "layout-v21/x.xml".
                        resEntries.put(n.substring(4), data);
                    }
                }
            }
            writePatchedRes(resEntries, dir.resolve("res"), fwApi);
            // Written last, so a run that stops partway leaves no stamp and the next run unpacks
            // that AAR from scratch.
            Files.writeString(stamp, classesOut.toString());
        }
        if (Files.exists(dir.resolve("AndroidManifest.xml")))
            a.pkg = manifestPackage(Files.readString(dir.resolve("AndroidManifest.xml")));
        Path res = dir.resolve("res");
        // a.res stays null when no res entry was written, for example when every entry was dropped
        // for its API level.
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) { if (s.findAny().isPresent()) a.res = res; }
        if (Files.exists(dir.resolve("R.txt")))
            for (String line : Files.readAllLines(dir.resolve("R.txt"))) {
                String[] f = line.split(" ", 4);
                // Keeps "type/name" keys such as "attr/colorPrimary"; the values are ignored
                // because ids come from the compiled table.
                if (f.length >= 3) a.rTxt.add(f[1] + "/" + f[2]);
            }
        return a;
    }

    static void unzipJar(byte[] jar, Path out) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                // Any entry whose normalized path leaves out, such as "../x.class", is skipped,
                // and the jar's own META-INF/MANIFEST.MF is never copied.
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                Files.write(p, z.readAllBytes());
            }
        }
    }

    /**
     * Captures the API level of a version qualifier that ends the folder name or is followed by
     * another qualifier: "values-v31" gives 31, "drawable-night-v23" gives 23.
     */
    static final Pattern V_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");

    /** aapt1 compatibility patches on library resources (never on the app's own res/). */
    static void writePatchedRes(Map<String, byte[]> entries, Path resOut, int fwApi) throws IOException {
        for (var e : entries.entrySet()) {
            String rel = e.getKey();
            // The first path segment is the folder, whose name decides both the API check and the
            // patch applied; a file at the top of res/ gets an empty folder name.
            String dirName = rel.contains("/") ? rel.substring(0, rel.indexOf('/')) : "";
            Matcher v = V_QUALIFIER.matcher(dirName);
            // With fwApi 29, "values-v31/values-v31.xml" is skipped and "layout-v26/x.xml" is
            // kept.
            if (v.find() && Integer.parseInt(v.group(1)) > fwApi) continue;   // API > framework-res: aapt1 can't link it
            byte[] data = e.getValue();
            if (rel.endsWith(".xml")) {
                String s = new String(data, StandardCharsets.UTF_8);
                // Files under a values folder get patchValues and other XML files get patchXml;
                // files that are not XML are copied byte for byte.
                s = dirName.startsWith("values") ? patchValues(s) : patchXml(s);
                data = s.getBytes(StandardCharsets.UTF_8);
            }
            Path p = resOut.resolve(rel);
            Files.createDirectories(p.getParent());
            Files.write(p, data);
        }
    }

    static String patchValues(String s) {
        // <id name="x"/> (AGP 7+ AAR output) -> <item type="id" name="x"/>
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // The same rewrite for an id written as an empty open and close tag pair.
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // framework attrs re-declared with a format inside <declare-styleable> (constraintlayout)
        s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        // The same rewrite with the two attributes in the other order; only a name and format that
        // directly follow each other are matched.
        s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
        return s;
    }

    static String patchXml(String s) {
        // forward references to ids declared later in the same file: aapt1 needs @+id
        return s.replace("\"@id/", "\"@+id/");
    }

    // ================================================================== public.xml
    static final Pattern R_CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    /**
     * Matches only int fields, not int[]; a field may be written in hex or decimal, and its name
     * may use Unicode letters and digits.
     */
    static final Pattern R_FIELD = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+([\\p{L}\\p{N}_]+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");

    /**
     * Reads R.java line by line: each nested class line other than R sets the current type, and
     * each later int field goes under it, so "class string {" followed by "int app_name =
     * 0x7f0b0001;" gives out["string"]["app_name"] = 0x7f0b0001. Fields before the first nested
     * class are ignored, and only the first field on a line is read.
     */
    static Map<String, Map<String, Long>> parseRJava(String src) {
        Map<String, Map<String, Long>> out = new LinkedHashMap<>();
        String type = null;
        for (String line : src.split("\n")) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = R_FIELD.matcher(line);
            if (f.find() && type != null) out.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), Long.decode(f.group(2)));
        }
        return out;
    }

    /** Names each res/ folder defines, keyed "type/name_with_dots_as_underscores". */
    static void scanDeclared(Path res, Map<String, Set<String>> declared) throws IOException {
        // string-array comes before string in the alternation, so a "<string-array" tag is read as
        // that tag and not as string. declare-styleable is not listed, so no styleable name is
        // ever declared here, and writePublicXml then reports committed styleables as unresolved.
        Pattern valueEl = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|bool|integer|plurals|drawable|fraction|item|attr)(\\s[^>]*)?>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : dirs.collect(Collectors.toList())) {
                if (!Files.isDirectory(d)) continue;
                String dn = d.getFileName().toString();
                // The type is the folder name up to its first '-': "drawable-hdpi" gives drawable
                // and "mipmap-anydpi-v26" gives mipmap.
                String type = dn.contains("-") ? dn.substring(0, dn.indexOf('-')) : dn;
                try (Stream<Path> files = Files.list(d)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        String fn = f.getFileName().toString();
                        if (type.equals("values")) {
                            String s = Files.readString(f);
                            Matcher m = valueEl.matcher(s);
                            while (m.find()) {
                                String tag = m.group(1), attrs = m.group(2) == null ? "" : m.group(2);
                                Matcher n = nameAttr.matcher(attrs);
                                if (!n.find()) continue;
                                String t = tag;
                                // An item without a type attribute, such as a style's <item
                                // name="android:textColor">, declares nothing.
                                if (tag.equals("item")) { Matcher ty = typeAttr.matcher(attrs); if (!ty.find()) continue; t = ty.group(1); }
                                if (tag.endsWith("-array")) t = "array";
                                // Attributes named android:... belong to the framework, not to
                                // these res/ folders.
                                if (tag.equals("attr") && n.group(1).startsWith("android:")) continue;
                                declare(declared, t, n.group(1));
                            }
                        } else {
                            // The name is the file name before its first dot, except that ".9.png"
                            // is cut whole: "btn.9.png" gives btn and "bg.xml" gives bg.
                            String name = fn.endsWith(".9.png") ? fn.substring(0, fn.length() - 6)
                                    : fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn;
                            declare(declared, type, name);
                            // Any XML file, not just layouts, can declare ids through @+id/, and
                            // dotted id names are kept as written.
                            if (fn.endsWith(".xml")) {
                                Matcher m = plusId.matcher(Files.readString(f));
                                while (m.find()) declare(declared, "id", m.group(1));
                            }
                        }
                    }
                }
            }
        }
    }

    static void declare(Map<String, Set<String>> declared, String type, String name) {
        // Dots become underscores in the key, because that is how the names appear as R.java
        // fields, while the set keeps the spellings as written: style "Theme.App" is stored under
        // "style/Theme_App" as {"Theme.App"}. "a.b" and "a_b" of one type share a key, and that
        // makes writePublicXml stop.
        declared.computeIfAbsent(type + "/" + name.replace('.', '_'), k -> new TreeSet<>()).add(name);
    }

    /**
     * For each committed field there are four cases: an undefined non-id name goes into
     * unresolved; an undefined id is declared under its R.java name; a key with two or more
     * spellings stops the run; otherwise the one spelling gets its committed id.
     */
    static void writePublicXml(Map<String, Map<String, Long>> committed, Map<String, Set<String>> declared, Path genRes) throws IOException {
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the committed R.java -->\n<resources>\n");
        StringBuilder stubs = new StringBuilder();
        for (var t : committed.entrySet()) {
            String type = t.getKey();
            for (var e : t.getValue().entrySet()) {
                Set<String> names = declared.get(type + "/" + e.getKey());
                String name;
                if (names == null && !type.equals("id")) {
                    unresolved.add("R." + type + "." + e.getKey());
                    continue;
                } else if (names == null) {
                    name = e.getKey();
                    stubs.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                } else if (names.size() > 1) {
                    // For example, a committed R.style.Theme_App when both "Theme.App" and
                    // "Theme_App" are declared; fail exits the JVM here.
                    fail("R." + type + "." + e.getKey() + " matches several resources: " + names);
                    return;
                } else {
                    name = names.iterator().next();
                    // aapt1 checks public.xml before it compiles layouts, so ids that only exist as
                    // @+id in a layout/menu count as "not defined": declare every committed id in values.
                    if (type.equals("id")) stubs.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
                // %08x pads the committed value to eight hex digits, so 0x1 is written as
                // 0x00000001.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getValue()));
            }
        }
        // Always written, even with no entries, so aapt always gets this folder with a values
        // file.
        Files.writeString(genRes.resolve("values/public.xml"), pub.append("</resources>\n").toString());
        if (stubs.length() > 0)
            Files.writeString(genRes.resolve("values/zz_stubs.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + stubs + "</resources>\n");
        if (!unresolved.isEmpty())
            warnings.add("committed R names " + unresolved.size() + " resources that no res/ folder defines (left out): " + unresolved);
    }

    // ================================================================== R.java
    /** A symbol that an AAR's R.txt lists but the compiled table lacks (e.g. a styleable child for an
     *  attr that was patched away): keep the field so library bytecode still links. */
    static String placeholder(String key, Map<String, String> symbols) {
        // The type is the text before the first '/' and the name is the rest, so
        // "styleable/View_android_layout" splits into styleable and View_android_layout.
        String type = key.substring(0, key.indexOf('/')), name = key.substring(key.indexOf('/') + 1);
        if (type.equals("styleable")) {
            // X_android_foo missing -> alias the index of X_foo when present, else index 0
            String alias = symbols.get("styleable/" + name.replace("_android_", "_"));
            // For "View_android_layout", the name looked up is "View_layout"; a line "int
            // styleable View_layout 3" comes back as "int styleable View_android_layout 3". An
            // int[] match is not used, because the placeholder has to be an index.
            if (alias != null && !alias.startsWith("int[]")) return alias.replace(" " + name.replace("_android_", "_") + " ", " " + name + " ");
            // Names with '_' are taken as index fields and given 0, while names without one, such
            // as "Foo", are taken as arrays and given an empty initializer.
            if (name.contains("_")) return "int styleable " + name + " 0";
            return "int[] styleable " + name + " {  }";
        }
        return "int " + type + " " + name + " 0x0";
    }

    /**
     * Groups lines by their type field into nested classes, sorted by the TreeMap, and keeps the
     * input order inside each class. Every line needs four space-separated fields; the value text
     * is copied as Java source, so "int[] styleable Foo { 0x7f010000 }" becomes "public static
     * final int[] Foo = { 0x7f010000 };".
     */
    static void writeR(Path rOut, String pkg, List<String> lines) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            StringBuilder sb = byType.computeIfAbsent(f[1], k -> new StringBuilder());
            if (f[0].equals("int[]"))
                sb.append("        public static final int[] ").append(f[2]).append(" = ").append(f[3].trim()).append(";\n");
            else
                sb.append("        public static final int ").append(f[2]).append(" = ").append(f[3].trim()).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated by tools/AndroidRes.java from aapt's R.txt */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (var e : byType.entrySet())
            src.append("    public static final class ").append(e.getKey()).append(" {\n        private ").append(e.getKey())
               .append("() {}\n").append(e.getValue()).append("    }\n");
        src.append("}\n");
        Path p = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(p.getParent());
        Files.writeString(p, src.toString());
    }

    // ================================================================== helpers
    static String manifestPackage(String manifestXml) {
        // Gives the package attribute of the manifest element, or null when it has none; an AAR
        // with a null package gets no R class in step 5.
        Matcher m = Pattern.compile("<manifest\\b[^>]*\\bpackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(manifestXml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The file holds one classpath line separated by the platform path separator; only .aar
     * entries are kept, and a missing file gives an empty list.
     */
    static List<Path> readClasspathFile(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        List<Path> out = new ArrayList<>();
        for (String s : Files.readString(f).trim().split(File.pathSeparator))
            if (!s.isBlank() && s.endsWith(".aar")) out.add(Paths.get(s.trim()));
        return out;
    }

    static List<String> splitList(String s) {
        // Trims each item and drops empty ones, so "" gives an empty list and "a, b," gives [a,
        // b].
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static void run(List<String> cmd, Path log) throws IOException, InterruptedException {
        // Standard output and errors both go to the log file, which fail then quotes in full when
        // the exit code is non-zero.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        int rc = p.waitFor();
        if (rc != 0) fail(cmd.get(0) + " " + cmd.get(1) + " exited " + rc + ":\n" + Files.readString(log));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static void fail(String msg) {
        System.err.println("[android-res] ERROR: " + msg);
        // Exits with status 1, so code after a call to fail runs only if the exit is blocked.
        System.exit(1);
    }
}
