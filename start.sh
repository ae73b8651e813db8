#!/usr/bin/env bash
# Starts the app: the stand-in server as its own process on 127.0.0.1, then the launcher Splash
# under Robolectric (its host here) until the restaurant list shows; prints the screen's texts and
# writes target/screenshot.png.
#   ./start.sh [postcode [restaurant [product [order|<online payment method>]]]]
# With a postcode it then types it into the address search, picks its suggestion and shows that
# list, and a dialog over it (target/screenshot-dialog.png: e.g. the notice of 1013); with a restaurant also opens it and shows its menu (target/screenshot-menu.png); with a
# product also taps it and adds it to the basket (through its side-dish panel when it has one);
# with "order" as well it goes to the checkout and places a cash order; with an online payment
# method (e.g. iDEAL or PayPal) instead it pays the order on the stand-in's payment page.
# TIP="tip payment method" (e.g. PayPal or Telvinor Pay) then tips the driver from the success page
# (target/screenshot-tip.png, target/screenshot-tip-paid.png).
# PUSH="text" [PUSH_ORDER=order id] hands a push message to the app's messaging service once the
# list shows (target/screenshot-push.png).
# DRAWER=1 opens the drawer with the list's drawer button (target/screenshot-drawer.png); DRAWER="entry"
# (e.g. "Order history", "Colophon", "Customer service") also taps that entry and shows what it opens
# (target/screenshot-drawer-entry.png).
set -euo pipefail
cd "$(dirname "$0")"
port="${PORT:-8099}"

mvn -q test-compile
java -cp target/test-classes standin.StandInServer "$port" &
server=$!
trap 'kill $server' EXIT
sleep 1

mvn -q surefire:test -Dtest=StartApp -Dtelvinor.server="http://127.0.0.1:$port" \
    -Dpostcode="${1:-}" -Drestaurant="${2:-}" -Dproduct="${3:-}" -Dorder="${4:-}" \
    -Dpush="${PUSH:-}" -DpushOrder="${PUSH_ORDER:-}" -Dtip="${TIP:-}" -Ddrawer="${DRAWER:-}"
