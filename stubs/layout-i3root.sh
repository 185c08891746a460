#!/bin/sh
# Helper (stubs/): lays out an i3 root in the folder given, after "mvn -B package": the shipped
# products/, the built psww_proxy_filter.jar and the stand-in psww_filter.jar in
# products/www/install/deploy/, the stand-ins of the install scripts, and the sample web
# application in app/.
set -e
if [ -z "$1" ]; then
  echo "usage: $0 <folder>" >&2
  exit 1
fi
repo=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$1/products/www/install/deploy"
cp -R "$repo/products/." "$repo/stubs/products/." "$1/products/"
cp "$repo/003_proxyFilter/target/psww_proxy_filter.jar" "$repo/stubs/psww_filter/target/psww_filter.jar" "$1/products/www/install/deploy/"
cp -R "$repo/stubs/webapp" "$1/app"
echo "i3 root laid out in $1"
