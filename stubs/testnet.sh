#!/bin/bash
# The test network for runs and tests, in network namespaces of its own (needs root):
#   est-pc     the PC side: eth0 192.0.2.1/24 (a name estPcap's interface filter accepts)
#   est-radio  the radio side: eth0 with one macvlan per stand-in radio, each with the radio's
#              MAC and IP, so the radios' TCP/UDP services (Edge900, analyzer, 195NB, Modbus,
#              iperf3) can listen at their own addresses; radio.Radios answers the discovery
#              protocol on eth0 for all of them.
# Nothing in the machine's own namespace changes.
#
#   stubs/testnet.sh up | down | pc CMD... | radio CMD...
set -e
PC=est-pc
RADIO=est-radio
# name MAC IP of each stand-in radio
RADIOS="r0 00:04:3F:00:10:00 192.0.2.10
r1 00:04:3F:00:10:04 192.0.2.11
r2 00:04:3F:00:10:08 192.0.2.12
r3 00:04:3F:00:10:0C 192.0.2.13"

case "$1" in
up)
    "$0" down 2>/dev/null || true
    ip netns add $PC
    ip netns add $RADIO
    ip link add est-pc0 type veth peer name est-radio0
    ip link set est-pc0 netns $PC
    ip link set est-radio0 netns $RADIO
    ip -n $PC link set est-pc0 name eth0
    ip -n $RADIO link set est-radio0 name eth0
    ip -n $PC addr add 192.0.2.1/24 dev eth0
    ip -n $PC link set lo up
    ip -n $PC link set eth0 up
    ip -n $RADIO link set lo up
    ip -n $RADIO link set eth0 up
    echo "$RADIOS" | while read -r name mac addr; do
        ip -n $RADIO link add link eth0 name $name address $mac type macvlan mode bridge
        ip -n $RADIO addr add $addr/24 dev $name
        ip -n $RADIO link set $name up
    done
    ;;
down)
    ip netns del $PC 2>/dev/null || true
    ip netns del $RADIO 2>/dev/null || true
    ;;
pc)
    shift
    exec ip netns exec $PC "$@"
    ;;
radio)
    shift
    exec ip netns exec $RADIO "$@"
    ;;
*)
    echo "usage: $0 up | down | pc CMD... | radio CMD..." >&2
    exit 2
    ;;
esac
