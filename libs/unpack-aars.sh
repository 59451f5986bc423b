#!/usr/bin/env bash
# Runs in libs/target: unpacks each AAR under aar/<name>, puts its classes (and libs/*.jar) into classes/,
# and lists its res dir and package for aapt (res-dirs.txt, packages.txt). A stamp skips the work next time.
set -euo pipefail
[ -f unpacked.stamp ] && [ -z "$(find aars -newer unpacked.stamp -name '*.aar')" ] && exit 0
rm -rf aar classes && mkdir -p aar classes
: > res-dirs.txt; : > packages.txt
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aar/$name" && (cd "aar/$name" && jar xf "../../$f")
  for j in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    [ -f "$j" ] && (cd classes && jar xf "../$j")
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && echo "$pkg" >> packages.txt
  if [ -d "aar/$name/res" ] && [ -n "$(ls -A "aar/$name/res")" ]; then
    # aapt (v1) wants <item type="id"> and knows no android:lStar (API 31).
    find "aar/$name/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' -e 's/ app:lStar="[^"]*"//g' {} +
    echo "$PWD/aar/$name/res" >> res-dirs.txt
  fi
done
rm -rf classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
touch unpacked.stamp
