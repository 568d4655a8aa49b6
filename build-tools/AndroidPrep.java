// Build step run by exec-maven-plugin as a Java 17 single-file program (java AndroidPrep.java key=value...).
// 1. copies classes.jar (+ libs/*.jar) of every unpacked AAR into a class output folder, with
//    support-library names turned into AndroidX ones where an AAR still uses them
// 2. runs Debian's aapt (v1) over the app's res + every AAR's res -> resource APK + R.java files
// 3. generates ViewBinding classes from the app's layouts (androidx.viewbinding itself is in stubs/)
// 4. writes com/android/tools/test_config.properties for Robolectric
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import org.w3c.dom.*;

public class AndroidPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  public static void main(String[] a) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (String s : a) { int i = s.indexOf('='); o.put(s.substring(0, i), s.substring(i + 1)); }
    Path aarMain = Paths.get(o.get("aarMain")), classes = Paths.get(o.get("classes"));
    Path gen = Paths.get(o.get("gen")), apk = Paths.get(o.get("apk"));
    Path manifest = Paths.get(o.get("manifest")), res = Paths.get(o.get("res"));
    long t0 = System.currentTimeMillis();

    // 1. AAR classes
    List<Path> libRes = new ArrayList<>();
    Set<String> libPackages = new TreeSet<>();
    for (Path aar : unpackAars(aarMain)) {
      Path m = aar.resolve("AndroidManifest.xml");
      if (Files.exists(m)) libPackages.add(parse(m).getDocumentElement().getAttribute("package"));
      Path r = aar.resolve("res");
      if (Files.isDirectory(r) && hasFiles(r)) libRes.add(r);
      extractJars(aar, classes);
    }
    if (o.containsKey("aarTest")) for (Path aar : unpackAars(Paths.get(o.get("aarTest")))) extractJars(aar, Paths.get(o.get("testClasses")));

    // 2. aapt
    Path rDir = gen.resolve("r");
    deleteTree(rDir);
    Files.createDirectories(rDir);
    Files.createDirectories(apk.getParent());
    String appPackage = parse(manifest).getDocumentElement().getAttribute("package");
    Set<String> extra = new TreeSet<>(libPackages);
    for (String p : o.getOrDefault("extraPackages", "").split("[:,]")) if (!p.isBlank()) extra.add(p.trim());
    extra.remove(appPackage);
    List<String> cmd = new ArrayList<>(List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", o.get("framework"), "-J", rDir.toString(), "-F", apk.toString()));
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
    cmd.add("-S"); cmd.add(res.toString());              // app first: it overrides libraries
    for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
    if (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))) { cmd.add("-A"); cmd.add(o.get("assets")); }
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // 3. ViewBinding
    Path bDir = gen.resolve("binding");
    deleteTree(bDir);
    if (o.containsKey("bindingPackage")) generateBindings(res, o.get("bindingPackage"), bDir);

    // 4. Robolectric test config
    if (o.containsKey("testConfig")) {
      Path tc = Paths.get(o.get("testConfig"));
      Files.createDirectories(tc.getParent());
      Properties pr = new Properties();
      pr.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
      pr.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
      pr.setProperty("android_custom_package", appPackage);
      try (Writer w = Files.newBufferedWriter(tc)) { pr.store(w, null); }
    }
    System.out.printf("[AndroidPrep] %d AARs, %d res dirs, R for %d packages, %.1fs%n",
        unpackAars(aarMain).size(), libRes.size(), extra.size() + 1, (System.currentTimeMillis() - t0) / 1000.0);
  }

  /** Unzips every *.aar in dir into dir/x/<name>/ (skipped when already done for the same file) and lists those folders. */
  static List<Path> unpackAars(Path dir) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(dir)) return out;
    List<Path> aars;
    try (Stream<Path> s = Files.list(dir)) { aars = s.filter(x -> x.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    for (Path aar : aars) {
      Path d = dir.resolve("x").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      Path stamp = d.resolve(".unpacked");
      String key = Files.size(aar) + ":" + Files.getLastModifiedTime(aar).toMillis();
      if (!(Files.exists(stamp) && Files.readString(stamp).equals(key))) {
        deleteTree(d);
        Files.createDirectories(d);
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
          for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            Path t = d.resolve(e.getName()).normalize();
            if (!t.startsWith(d) || e.isDirectory()) continue;
            Files.createDirectories(t.getParent());
            Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
          }
        }
        sanitizeRes(d.resolve("res"));
        Files.writeString(stamp, key);
      }
      out.add(d);
    }
    return out;
  }

  /** Rewrites what aapt2 accepts but aapt v1 rejects in values and layout XML of AARs. */
  static void sanitizeRes(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String x = Files.readString(f), y = x
          // <id name="x"/> -> <item type="id" name="x"/>   (aapt v1: "Found tag id where item is expected")
          .replaceAll("<id(\\s[^>]*?)/>", "<item type=\"id\"$1/>")
          .replaceAll("<id(\\s[^>]*?)>\\s*</id>", "<item type=\"id\"$1/>")
          // <attr format="..." name="android:x"/> inside a styleable -> <attr name="android:x"/>  ("has already been defined")
          .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
          .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
      if (!y.equals(x)) Files.writeString(f, y);
    }
    // aapt v1 wants an id declared before a layout refers to it: "@+id/x" declares it where used
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(f -> f.getParent().getFileName().toString().startsWith("layout") && f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String x = Files.readString(f), y = x.replace("\"@id/", "\"@+id/");
      if (!y.equals(x)) Files.writeString(f, y);
    }
  }

  static List<Path> listDirs(Path d) throws IOException {
    if (!Files.isDirectory(d)) return List.of();
    try (Stream<Path> s = Files.list(d)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
  }
  static boolean hasFiles(Path d) throws IOException {
    try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
  static void extractJars(Path aar, Path out) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
    Path libs = aar.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add); }
    for (Path j : jars) try (ZipInputStream z = new ZipInputStream(Files.newInputStream(j))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
        Path t = out.resolve(n).normalize();
        if (!t.startsWith(out)) continue;
        Files.createDirectories(t.getParent());
        if (n.endsWith(".class")) Files.write(t, jetify(z.readAllBytes()));
        else Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ---------------- Jetifier ----------------
  /** Support-library names that some AARs on Maven Central still use, and their AndroidX homes (longest first). */
  static final String[][] JETIFY = {
      {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
      {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
      {"android/support/v4/view/", "androidx/core/view/"},
      {"android/support/v4/content/", "androidx/core/content/"},
      {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
      {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
      {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
      {"android/support/annotation/", "androidx/annotation/"},
  };

  /** Rewrites the class's constant-pool strings from support-library names to AndroidX ones (what Gradle's jetifier does). */
  static byte[] jetify(byte[] c) throws IOException {
    if (!new String(c, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) return c;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(in.readInt());
    out.writeInt(in.readInt());
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1 -> {
          String v = in.readUTF();
          for (String[] m : JETIFY) v = v.replace(m[0], m[1]);
          out.writeUTF(v);
        }
        case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
        case 5, 6 -> { out.writeLong(in.readLong()); i++; }
        case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
        case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
        default -> throw new IOException("constant pool tag " + tag);
      }
    }
    in.transferTo(out);
    return bytes.toByteArray();
  }
  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
    f2.setNamespaceAware(true);
    return f2.newDocumentBuilder().parse(f.toFile());
  }

  // ---------------- ViewBinding ----------------
  record ViewInfo(String id, String type, String includeLayout) {}
  record LayoutInfo(String rootType, boolean merge, String rootId, Map<String, ViewInfo> views) {}

  /** Same rule as the data binding compiler: split on non-alphanumerics, keep the first part, capitalize the rest. */
  static String camel(String s, boolean upperFirst) {
    String[] parts = s.split("[^a-zA-Z0-9]");
    StringBuilder b = new StringBuilder();
    for (String p : parts) {
      if (p.isEmpty()) continue;
      if (b.length() == 0 && !upperFirst) b.append(p);
      else b.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
    }
    return b.toString();
  }
  static final Set<String> ANDROID_VIEW = Set.of("View", "ViewGroup", "ViewStub", "TextureView", "SurfaceView");
  static String viewType(Element e) {
    String t = e.getAttributeNS(TOOLS_NS, "viewBindingType");
    if (t.isEmpty()) t = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
    if (t.contains(".")) return t.replace('$', '.');
    if (ANDROID_VIEW.contains(t)) return "android.view." + t;
    if (t.equals("WebView")) return "android.webkit.WebView";
    return "android.widget." + t;
  }
  static String idName(String v) {
    if (v.startsWith("@+id/")) return v.substring(5);
    if (v.startsWith("@id/")) return v.substring(4);
    return null; // @android:id/... and others get no field
  }

  static void generateBindings(Path res, String pkg, Path out) throws Exception {
    // layout name -> one LayoutInfo per configuration folder (layout, layout-land, ...)
    Map<String, List<LayoutInfo>> layouts = new TreeMap<>();
    Set<String> ignored = new HashSet<>();
    for (Path dir : listDirs(res)) {
      String dn = dir.getFileName().toString();
      if (!(dn.equals("layout") || dn.startsWith("layout-"))) continue;
      try (Stream<Path> s = Files.list(dir)) {
        for (Path f : s.filter(x -> x.toString().endsWith(".xml")).sorted().collect(Collectors.toList())) {
          String name = f.getFileName().toString().replaceFirst("\\.xml$", "");
          Element root = parse(f).getDocumentElement();
          if ("true".equals(root.getAttributeNS(TOOLS_NS, "viewBindingIgnore")) || root.getTagName().equals("layout")) { ignored.add(name); continue; }
          boolean merge = root.getTagName().equals("merge");
          Map<String, ViewInfo> views = new LinkedHashMap<>();
          collect(root, views);
          String rootId = merge ? null : idName(root.getAttributeNS(ANDROID_NS, "id"));
          layouts.computeIfAbsent(name, k -> new ArrayList<>()).add(new LayoutInfo(merge ? "android.view.View" : viewType(root), merge, rootId, views));
        }
      }
    }
    layouts.keySet().removeAll(ignored);
    Path pdir = out.resolve(pkg.replace('.', '/') + "/databinding");
    Files.createDirectories(pdir);
    for (var en : layouts.entrySet()) {
      String cls = camel(en.getKey(), true) + "Binding";
      List<LayoutInfo> cfgs = en.getValue();
      String rootType = cfgs.stream().map(LayoutInfo::rootType).distinct().count() == 1 ? cfgs.get(0).rootType() : "android.view.View";
      boolean merge = cfgs.get(0).merge();
      // union of ids over configurations; type differs -> View; missing somewhere -> nullable
      Map<String, ViewInfo> all = new LinkedHashMap<>();
      Map<String, Integer> count = new HashMap<>();
      for (LayoutInfo li : cfgs) for (ViewInfo v : li.views().values()) {
        count.merge(v.id(), 1, Integer::sum);
        ViewInfo prev = all.get(v.id());
        if (prev == null) all.put(v.id(), v);
        else if (!Objects.equals(prev.type(), v.type()) || !Objects.equals(prev.includeLayout(), v.includeLayout()))
          all.put(v.id(), new ViewInfo(v.id(), "android.view.View", null));
      }
      String rootId = cfgs.stream().allMatch(c -> c.rootId() != null && c.rootId().equals(cfgs.get(0).rootId())) ? cfgs.get(0).rootId() : null;
      StringBuilder b = new StringBuilder();
      b.append("// Generated by build-tools/AndroidPrep.java from res/layout*/").append(en.getKey()).append(".xml. Do not edit.\n");
      b.append("package ").append(pkg).append(".databinding;\n\n");
      b.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
      b.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n");
      b.append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n");
      b.append("import ").append(pkg).append(".R;\n\n");
      b.append("public final class ").append(cls).append(" implements ViewBinding {\n");
      b.append("  @NonNull private final ").append(rootType).append(" rootView;\n");
      List<String[]> fields = new ArrayList<>(); // name, type, id, include, nullable
      if (rootId != null) fields.add(new String[]{camel(rootId, false), rootType, rootId, null, "root"});
      for (ViewInfo v : all.values()) {
        if (v.id().equals(rootId)) continue;
        String type = v.includeLayout() != null ? (layouts.containsKey(v.includeLayout()) ? camel(v.includeLayout(), true) + "Binding" : "android.view.View") : v.type();
        boolean nullable = count.get(v.id()) < cfgs.size();
        fields.add(new String[]{camel(v.id(), false), type, v.id(), layouts.containsKey(String.valueOf(v.includeLayout())) ? v.includeLayout() : null, nullable ? "nullable" : ""});
      }
      for (String[] f : fields) b.append("  ").append(f[4].equals("nullable") ? "@Nullable" : "@NonNull").append(" public final ").append(f[1]).append(' ').append(f[0]).append(";\n");
      b.append("\n  private ").append(cls).append("(@NonNull ").append(rootType).append(" rootView");
      for (String[] f : fields) b.append(", ").append(f[1]).append(' ').append(f[0]);
      b.append(") {\n    this.rootView = rootView;\n");
      for (String[] f : fields) b.append("    this.").append(f[0]).append(" = ").append(f[0]).append(";\n");
      b.append("  }\n\n  @Override @NonNull public ").append(rootType).append(" getRoot() { return rootView; }\n\n");
      String lay = "R.layout." + en.getKey();
      if (merge) {
        b.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n");
        b.append("    if (parent == null) throw new NullPointerException(\"parent\");\n");
        b.append("    inflater.inflate(").append(lay).append(", parent);\n    return bind(parent);\n  }\n\n");
      } else {
        b.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }\n\n");
        b.append("  @NonNull public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n");
        b.append("    View root = inflater.inflate(").append(lay).append(", parent, false);\n");
        b.append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
      }
      b.append("  @NonNull public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
      boolean anyRequired = fields.stream().anyMatch(f -> f[4].isEmpty());
      b.append("    int id;\n");
      if (anyRequired) b.append("    missingId: {\n");
      String ind = anyRequired ? "      " : "    ";
      List<String> args = new ArrayList<>();
      for (String[] f : fields) {
        if (f[4].equals("root")) { b.append(ind).append(f[1]).append(' ').append(f[0]).append(" = (").append(f[1]).append(") rootView;\n"); args.add(f[0]); continue; }
        b.append(ind).append("id = R.id.").append(f[2]).append(";\n");
        if (f[3] != null) {
          b.append(ind).append("View ").append(f[0]).append(" = ViewBindings.findChildViewById(rootView, id);\n");
          if (f[4].isEmpty()) b.append(ind).append("if (").append(f[0]).append(" == null) break missingId;\n");
          String bn = "binding_" + f[0];
          b.append(ind).append(f[1]).append(' ').append(bn).append(" = ").append(f[0]).append(" == null ? null : ").append(f[1]).append(".bind(").append(f[0]).append(");\n");
          args.add(bn);
        } else {
          b.append(ind).append(f[1]).append(' ').append(f[0]).append(" = ViewBindings.findChildViewById(rootView, id);\n");
          if (f[4].isEmpty()) b.append(ind).append("if (").append(f[0]).append(" == null) break missingId;\n");
          args.add(f[0]);
        }
      }
      b.append(ind).append("return new ").append(cls).append("((").append(rootType).append(") rootView");
      for (String x : args) b.append(", ").append(x);
      b.append(");\n");
      if (anyRequired) {
        b.append("    }\n    String missingId = rootView.getResources().getResourceName(id);\n");
        b.append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n");
      }
      b.append("  }\n}\n");
      Files.writeString(pdir.resolve(cls + ".java"), b.toString());
    }
  }

  static void collect(Element e, Map<String, ViewInfo> views) {
    String tag = e.getTagName();
    String id = idName(e.getAttributeNS(ANDROID_NS, "id"));
    if (tag.equals("include")) {
      if (id != null) {
        String l = e.getAttribute("layout");
        views.put(id, new ViewInfo(id, "android.view.View", l.startsWith("@layout/") ? l.substring(8) : null));
      }
      return; // ids inside the included file belong to its own binding
    }
    if (id != null && !Set.of("fragment", "requestFocus", "tag", "merge").contains(tag)) views.put(id, new ViewInfo(id, viewType(e), null));
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element ce) collect(ce, views);
  }
}
