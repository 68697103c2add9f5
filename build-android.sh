# Run by Maven in generate-sources: unpacks each AAR dependency (classes into target/classes,
# androidx.test:monitor into target/test-classes), then aapt builds R (of the app, dolphin.tools
# and each AAR's package) and target/resources.ap_ for Robolectric.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes $T/aar-x
res=""; pk="dolphin.tools"
for a in $T/aar/*.aar; do n=$(basename $a .aar); d=$T/aar-x/$n; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../../aar/$n.aar)
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../aar-x/$n/classes.jar)
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../../$j"); done
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pk="$pk:$p"
done
for a in $T/test-aar/*.aar; do [ -f "$a" ] || continue; (cd $T/test-classes && jar xf ../../$a classes.jar && jar xf classes.jar && rm classes.jar); done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pk -F $T/resources.ap_
