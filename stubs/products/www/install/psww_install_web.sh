#!/bin/sh
# Plain stand-in (stubs/) for the product's web instance install script, which RemoteProxyFilter
# runs in the i3 root with "key value" lines on standard input. It lays out
# products/www/instances/<instance-name> with etc/ (the lines it got, in etc/install_web.params) and
# lib/ with the real filter's jar.
params=$(cat)
name=$(printf '%s\n' "$params" | sed -n 's/^instance-name //p')
if [ -z "$name" ]; then
  echo "Error: no instance-name" >&2
  exit 1
fi
dir="products/www/instances/$name"
mkdir -p "$dir/etc" "$dir/lib"
printf '%s\n' "$params" > "$dir/etc/install_web.params"
cp products/www/install/deploy/psww_filter.jar "$dir/lib/"
echo "installed $name"
