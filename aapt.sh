# Unpacks the AARs of the build (classes into target/classes, resources compiled by aapt2) and links
# them with the app's resources against the platform's framework-res: R.java for every package and
# target/resources.ap_ for Robolectric. Called by the pom in generate-sources.
set -e
T=$1; B=$(dirname $0)
mkdir -p $T/flat $T/generated-sources/r $T/assets $T/classes
R=""; PK=""
for f in $T/aars/*.aar; do n=$(basename $f .aar); d=$T/aar/$n
  rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then
    # AARs built against the old Support Library: rewrite android.support names to AndroidX
    # (AndroidX core/media keep a few android.support.v4 classes of their own: a jar that defines any is left alone)
    if ! unzip -Z1 $d/classes.jar | grep -q '^android/support/' && unzip -p $d/classes.jar | grep -aq 'android/support/'; then
      java $B/tools/Jetify.java $d/classes.jar $d/classes-jetified.jar && mv $d/classes-jetified.jar $d/classes.jar
    fi
    unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
    # Kotlin libraries (core-ktx, OneSignal): kotlinc finds their top-level functions only through META-INF/*.kotlin_module
    unzip -qo $d/classes.jar 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
  fi
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $T/flat/$n.zip; R="$R -R $T/flat/$n.zip"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); PK="$PK:$p"
done
aapt2 compile --dir $B/src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest $B/src/main/AndroidManifest.xml --java $T/generated-sources/r --auto-add-overlay --extra-packages ${PK#:} $R -R $T/flat/app.zip
