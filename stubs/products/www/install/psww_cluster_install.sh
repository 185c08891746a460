#!/bin/sh
# Plain stand-in (stubs/) for the product's cluster install script, which InstanceInstaller runs in
# the i3 root with the cluster name, the JVM id, the listening ports and the context root. It lays
# out the next free numeric instance folder with the real filter's jar, records its arguments in
# etc/cluster_install.args and prints the instance id; "Error" when there is no filter jar to install.
jar=products/www/install/deploy/psww_filter.jar
if [ ! -f "$jar" ]; then
  echo Error
  exit 1
fi
id=1
while [ -e "products/www/instances/$id" ]; do
  id=$((id + 1))
done
mkdir -p "products/www/instances/$id/lib" "products/www/instances/$id/etc"
cp "$jar" "products/www/instances/$id/lib/"
echo "$*" > "products/www/instances/$id/etc/cluster_install.args"
echo "$id"
