#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AndroidX AARs that dependency:copy-dependencies put
# in target/aars onto the class path, links the app's resources with theirs using Debian's aapt into
# target/resources.ap_ (read by Robolectric), and writes one R.java per library package with the
# merged ids. The app's own R stays src/main/java/pl/zalvotia/share/R.java: its ids are kept by
# public entries made from it here. Needs bash, unzip and aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-app" "$T/symbols" "$T/generated-sources/r"
mkdir -p "$T/aar/main" "$T/aar/test" "$T/res-app" "$T/symbols" "$T/generated-sources/r" \
    "$T/classes" "$T/test-classes/com/android/tools"

# Each AAR into target/aar/<scope>/<name>, its classes.jar and libs/*.jar into the given folder.
unpack() {
    local dir="$T/aar/$2/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
    done
    return 0
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" main "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" test "$T/test-classes"
done

# Library resources, in copies that aapt v1 on the Android 10 framework can read: no <id/>
# shorthand, no android:lStar (API 31).
res_dirs=()
for dir in "$T"/aar/main/*/; do
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"/d' {} +
    res_dirs+=(-S "$dir/res")
done

# The app's resources, with a public entry for each shipped one that R.java numbers.
cp -r src/main/res/. "$T/res-app/"
{
    grep -ohr '<\(string\|color\) name="[^"]*"' src/main/res/values | sed 's/<\([a-z]*\) name="\([^"]*\)"/\1 \2/'
    for f in src/main/res/*/*; do
        case "$f" in */values*) ;; *) t=${f#src/main/res/}; t=${t%%/*}; t=${t%%-*}; n=${f##*/}; echo "$t ${n%%.*}" ;; esac
    done
} | sort -u > "$T/symbols/shipped.txt"
awk 'FNR == NR { shipped[$0] = 1; next }
     match($0, /class [a-z]+ /) { type = substr($0, RSTART + 6, RLENGTH - 7) }
     match($0, /int [A-Za-z0-9_]+ = [0-9]+/) {
         split(substr($0, RSTART + 4, RLENGTH - 4), kv, " = ")
         if ((type " " kv[1]) in shipped) printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, kv[1], kv[2]
     }
     BEGIN { print "<resources>" } END { print "</resources>" }' \
    "$T/symbols/shipped.txt" src/main/java/pl/zalvotia/share/R.java > "$T/res-app/values/public.xml"

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res-app" "${res_dirs[@]}" \
    -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/symbols" --output-text-symbols "$T/symbols"

# One R.java per library package, from the symbols of its AARs with the merged ids. A styleable
# index that the merged table lacks (android:lStar) keeps the library's own value.
for dir in "$T"/aar/main/*/; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    cat "$dir/R.txt" >> "$T/symbols/lib-$pkg.txt"
done
for symbols in "$T"/symbols/lib-*.txt; do
    pkg=${symbols##*/lib-}; pkg=${pkg%.txt}
    mkdir -p "$T/generated-sources/r/${pkg//.//}"
    sort -u -k2,2 -k3,3 "$symbols" | awk -v pkg="$pkg" '
        FNR == NR { value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value); merged[$2 " " $3] = value; next }
        {
            key = $2 " " $3
            if (key in merged) value = merged[key]
            else if ($1 == "int" && $2 == "styleable") value = $4
            else next
            if ($2 != type) { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
            print "    public static " $1 " " $3 " = " value ";"
        }
        BEGIN { print "package " pkg ";\npublic final class R {" }
        END { if (type != "") print "  }"; print "}" }' "$T/symbols/R.txt" - \
        > "$T/generated-sources/r/${pkg//.//}/R.java"
done

echo "android_resource_apk=$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
