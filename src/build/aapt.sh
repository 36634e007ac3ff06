#!/usr/bin/env bash
# Resources without the Android Gradle plugin:
# 1. Unzips every AAR listed by dependency:build-classpath (AAR_ORDER, TEST_AAR_ORDER) into
#    AAR_DIR / TEST_AAR_DIR, in repository layout (group/path/artifactId/version/).
# 2. Runs Debian's aapt (v1) over the app's res/ plus the res/ of every compile-scope AAR. It writes
#    R.java for the manifest package, for APP_EXTRA_R_PACKAGES and for each AAR's own package, and
#    the resource apk that Robolectric loads.
# Inputs come from the environment (set by exec-maven-plugin in pom.xml).
set -euo pipefail

: "${APP_MANIFEST:?}" "${APP_RES:?}" "${FRAMEWORK_RES:?}" "${LOCAL_REPO:?}" \
  "${AAR_DIR:?}" "${AAR_ORDER:?}" "${OUT_DIR:?}" "${R_DIR:?}"
APP_ASSETS="${APP_ASSETS:-}"
APP_EXTRA_R_PACKAGES="${APP_EXTRA_R_PACKAGES:-}"
TEST_AAR_DIR="${TEST_AAR_DIR:-}"
TEST_AAR_ORDER="${TEST_AAR_ORDER:-}"
AAPT="${AAPT:-aapt}"

command -v "$AAPT" >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found (apt-get install unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }

# unpack_list ORDER_FILE DEST_ROOT -> prints one unpack dir per line, in order
unpack_list() {
  local order="$1" root="$2" aar rel dir
  [ -f "$order" ] || return 0
  local -a aars=()
  IFS=: read -r -a aars < "$order" || true
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    rel="${aar#"$LOCAL_REPO"/}"
    dir="$root/$(dirname "$rel")"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

mapfile -t dirs < <(unpack_list "$AAR_ORDER" "$AAR_DIR")
[ -n "$TEST_AAR_ORDER" ] && unpack_list "$TEST_AAR_ORDER" "$TEST_AAR_DIR" >/dev/null

res_args=(-S "$APP_RES")
packages=()
[ -n "$APP_EXTRA_R_PACKAGES" ] && IFS=: read -r -a packages <<< "$APP_EXTRA_R_PACKAGES"
# Earlier -S directories win over later ones: the app first, then the AARs nearest-first.
for dir in "${dirs[@]}"; do
  pkg="$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')"
  [ -n "$pkg" ] || { echo "no package in $dir/AndroidManifest.xml" >&2; exit 1; }
  # An AAR's R.txt lists every symbol its code may use through its own R. Empty or missing: none.
  [ -s "$dir/R.txt" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done
extra="$(printf '%s\n' "${packages[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)"

asset_args=()
[ -n "$APP_ASSETS" ] && [ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

# Up-to-date check: skip aapt (and so the recompilation of R) when no input changed.
stamp="$OUT_DIR/inputs.stamp"
fingerprint="$( {
  printf '%s\n' "$AAPT" "$FRAMEWORK_RES" "$extra" "${res_args[@]}" "${asset_args[@]}"
  find "$APP_MANIFEST" "$FRAMEWORK_RES" "$0" "$APP_RES" ${APP_ASSETS:+"$APP_ASSETS"} -printf '%p %s %T@\n' 2>/dev/null | sort
  cat "$AAR_ORDER"
} | md5sum )"
if [ -f "$OUT_DIR/resources.ap_" ] && [ -d "$R_DIR" ] && [ "$(cat "$stamp" 2>/dev/null)" = "$fingerprint" ]; then
  echo "aapt: up to date"
  exit 0
fi

rm -rf "$R_DIR" "$stamp"
mkdir -p "$R_DIR" "$OUT_DIR"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$APP_MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$R_DIR" \
  --extra-packages "$extra" \
  -F "$OUT_DIR/resources.ap_"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for the manifest package and: ${extra//:/ }"
printf '%s\n' "$fingerprint" > "$stamp"
