// Meters page for MetersFragment: six meters, of which the first n are shown. The app calls
// setAllMeters, setMeterSensor, setMetersNumber, setValues and refreshRightColumn; a long press
// on a meter calls Android.gaugeTouched(index), and the page asks Android.nOnInit() for the
// starting number of meters. Gauge types: radial, gauge, bar, linear, redbulb, bluebulb, display.
// decimalComma (set by the page) writes numbers with a decimal comma.

var meters = [];
var nShown = 2;

for (var i = 0; i < 6; i++) {
    meters.push({type: "radial", name: "", unit: "", prec: 1, min: 0, max: 100, typical: 0, value: null});
}

function debug(s) {
    if (window.Android) Android.debug(s);
}

function fmt(v, prec) {
    var s = Number(v).toFixed(Math.max(0, Math.min(prec, 10)));
    return decimalComma ? s.replace(".", ",") : s;
}

// takes the six meters as (type, name, unit, prec, min, max, typical) groups, 42 arguments
function setAllMeters() {
    for (var i = 0; i < 6; i++) {
        var a = Array.prototype.slice.call(arguments, 7 * i, 7 * i + 7);
        setMeter(i, a);
    }
    layoutMeters();
}

function setMeterSensor(id, type, name, unit, prec, min, max, typical) {
    setMeter(id, [type, name, unit, prec, min, max, typical]);
    drawMeter(id);
}

function setMeter(i, a) {
    var m = meters[i];
    m.type = a[0]; m.name = a[1]; m.unit = a[2]; m.prec = a[3];
    m.min = a[4]; m.max = a[5]; m.typical = a[6];
    m.value = null;
}

function setMetersNumber(n, source) {
    debug("setMetersNumber " + n + " from " + source);
    nShown = n;
    layoutMeters();
}

function setValues() {
    for (var i = 0; i < 6; i++) {
        meters[i].value = arguments[i];
        if (i < nShown) drawMeter(i);
    }
}

// the right column moves when the page is resized, so all meters are laid out again
function refreshRightColumn() {
    layoutMeters();
}

function layoutMeters() {
    var box = document.getElementById("meters");
    var portrait = window.innerHeight > window.innerWidth;
    var cols = (nShown <= 3) ? (portrait ? 1 : nShown) : (portrait ? 2 : nShown / 2);
    var rows = Math.ceil(nShown / cols);
    box.style.gridTemplateColumns = "repeat(" + cols + ", 1fr)";
    box.style.gridTemplateRows = "repeat(" + rows + ", 1fr)";
    box.innerHTML = "";
    for (var i = 0; i < nShown; i++) {
        var c = document.createElement("canvas");
        c.id = "meter" + i;
        addLongPress(c, i);
        box.appendChild(c);
    }
    for (var j = 0; j < nShown; j++) drawMeter(j);
}

function addLongPress(c, i) {
    var timer = null;
    c.addEventListener("pointerdown", function () {
        timer = setTimeout(function () { timer = null; touched(i); }, 600);
    });
    var cancel = function () { if (timer) { clearTimeout(timer); timer = null; } };
    c.addEventListener("pointerup", cancel);
    c.addEventListener("pointerleave", cancel);
    c.addEventListener("contextmenu", function (e) { e.preventDefault(); cancel(); touched(i); });
}

function touched(i) {
    if (window.Android) Android.gaugeTouched(i);
}

// fraction of the scale for v, kept inside 0..1
function frac(m, v) {
    if (m.max == m.min) return 0;
    return Math.max(0, Math.min(1, (v - m.min) / (m.max - m.min)));
}

function drawMeter(i) {
    var c = document.getElementById("meter" + i);
    if (!c) return;
    var r = window.devicePixelRatio || 1;
    c.width = c.clientWidth * r;
    c.height = c.clientHeight * r;
    var g = c.getContext("2d");
    g.scale(r, r);
    var w = c.clientWidth, h = c.clientHeight, m = meters[i];
    var s = Math.min(w, h);
    g.fillStyle = "#000000";
    g.textAlign = "center";
    g.font = Math.round(s / 14) + "px sans-serif";
    g.fillText(m.name + (m.unit ? " [" + m.unit + "]" : ""), w / 2, s / 11);
    var text = (m.value === null) ? "--" : fmt(m.value, m.prec);
    var top = s / 8, area = {x: 0, y: top, w: w, h: h - top};
    if (m.type == "radial") dial(g, m, area, 0.75 * Math.PI, 1.5 * Math.PI, text);
    else if (m.type == "gauge") dial(g, m, area, Math.PI, Math.PI, text);
    else if (m.type == "bar") bar(g, m, area, true, "#3070C0", text);
    else if (m.type == "linear") bar(g, m, area, false, "#3070C0", text);
    else if (m.type == "redbulb") bulb(g, m, area, "#D02020", text);
    else if (m.type == "bluebulb") bulb(g, m, area, "#2040D0", text);
    else display(g, m, area, text);
}

// a needle over an arc from angle a0 sweeping by sweep (radians, clockwise on screen)
function dial(g, m, a, a0, sweep, text) {
    var half = sweep <= Math.PI;
    var rad = half ? Math.min(a.w / 2, a.h * 0.8) * 0.85 : Math.min(a.w, a.h) / 2 * 0.85;
    var cx = a.x + a.w / 2, cy = half ? a.y + a.h * 0.85 : a.y + a.h / 2;
    g.lineWidth = 2;
    g.strokeStyle = "#404040";
    g.fillStyle = "#F4F4F4";
    g.beginPath();
    if (half) { g.arc(cx, cy, rad, Math.PI, 2 * Math.PI); g.closePath(); }
    else g.arc(cx, cy, rad, 0, 2 * Math.PI);
    g.fill();
    g.stroke();
    g.font = Math.round(rad / 9) + "px sans-serif";
    g.fillStyle = "#000000";
    for (var k = 0; k <= 5; k++) {
        var ang = a0 + sweep * k / 5;
        var x = Math.cos(ang), y = Math.sin(ang);
        g.beginPath();
        g.moveTo(cx + x * rad * 0.85, cy + y * rad * 0.85);
        g.lineTo(cx + x * rad * 0.97, cy + y * rad * 0.97);
        g.stroke();
        g.fillText(fmt(m.min + (m.max - m.min) * k / 5, Math.min(m.prec, 1)), cx + x * rad * 0.7, cy + y * rad * 0.7 + rad / 25);
    }
    var t = a0 + sweep * frac(m, m.typical);
    g.fillStyle = "#20A040";
    g.beginPath();
    g.arc(cx + Math.cos(t) * rad * 0.92, cy + Math.sin(t) * rad * 0.92, rad / 30, 0, 2 * Math.PI);
    g.fill();
    if (m.value !== null) {
        var v = a0 + sweep * frac(m, m.value);
        g.strokeStyle = "#C00000";
        g.lineWidth = 3;
        g.beginPath();
        g.moveTo(cx, cy);
        g.lineTo(cx + Math.cos(v) * rad * 0.8, cy + Math.sin(v) * rad * 0.8);
        g.stroke();
    }
    g.fillStyle = "#000000";
    g.beginPath();
    g.arc(cx, cy, rad / 20, 0, 2 * Math.PI);
    g.fill();
    g.font = "bold " + Math.round(rad / 5) + "px sans-serif";
    g.fillText(text, cx, half ? cy + rad * 0.22 : cy + rad * 0.55);
}

function bar(g, m, a, horizontal, color, text) {
    var f = (m.value === null) ? 0 : frac(m, m.value);
    var bx, by, bw, bh;
    if (horizontal) {
        bw = a.w * 0.8; bh = a.h * 0.2; bx = a.x + a.w * 0.1; by = a.y + a.h * 0.35;
    } else {
        bw = a.w * 0.2; bh = a.h * 0.7; bx = a.x + a.w * 0.3; by = a.y + a.h * 0.05;
    }
    g.fillStyle = "#F4F4F4";
    g.fillRect(bx, by, bw, bh);
    g.fillStyle = color;
    if (horizontal) g.fillRect(bx, by, bw * f, bh);
    else g.fillRect(bx, by + bh * (1 - f), bw, bh * f);
    g.strokeStyle = "#404040";
    g.lineWidth = 2;
    g.strokeRect(bx, by, bw, bh);
    g.fillStyle = "#000000";
    var s = Math.min(a.w, a.h);
    g.font = Math.round(s / 16) + "px sans-serif";
    for (var k = 0; k <= 5; k++) {
        var label = fmt(m.min + (m.max - m.min) * k / 5, Math.min(m.prec, 1));
        if (horizontal) {
            g.textAlign = "center";
            g.fillText(label, bx + bw * k / 5, by + bh + s / 12);
        } else {
            g.textAlign = "left";
            g.fillText(label, bx + bw + 6, by + bh * (1 - k / 5) + s / 40);
        }
    }
    g.textAlign = "center";
    g.font = "bold " + Math.round(s / 8) + "px sans-serif";
    g.fillText(text, a.x + a.w / 2, a.y + a.h * 0.92);
}

function bulb(g, m, a, color, text) {
    var f = (m.value === null) ? 0 : frac(m, m.value);
    var tw = Math.min(a.w, a.h) * 0.08, cx = a.x + a.w * 0.4;
    var top = a.y + a.h * 0.05, bottom = a.y + a.h * 0.75, br = tw * 1.6;
    g.fillStyle = "#F4F4F4";
    g.strokeStyle = "#404040";
    g.lineWidth = 2;
    g.fillRect(cx - tw / 2, top, tw, bottom - top);
    g.strokeRect(cx - tw / 2, top, tw, bottom - top);
    g.fillStyle = color;
    g.fillRect(cx - tw / 2, bottom - (bottom - top) * f, tw, (bottom - top) * f);
    g.beginPath();
    g.arc(cx, bottom + br * 0.8, br, 0, 2 * Math.PI);
    g.fill();
    g.stroke();
    g.fillStyle = "#000000";
    g.textAlign = "left";
    var s = Math.min(a.w, a.h);
    g.font = Math.round(s / 16) + "px sans-serif";
    for (var k = 0; k <= 5; k++)
        g.fillText(fmt(m.min + (m.max - m.min) * k / 5, Math.min(m.prec, 1)), cx + br + 4, bottom - (bottom - top) * k / 5 + s / 40);
    g.textAlign = "center";
    g.font = "bold " + Math.round(s / 8) + "px sans-serif";
    g.fillText(text, a.x + a.w * 0.75, a.y + a.h * 0.5);
}

function display(g, m, a, text) {
    var s = Math.min(a.w, a.h);
    g.fillStyle = "#102010";
    g.fillRect(a.x + a.w * 0.08, a.y + a.h * 0.25, a.w * 0.84, a.h * 0.4);
    g.fillStyle = "#40FF60";
    g.font = "bold " + Math.round(s / 4.5) + "px monospace";
    g.fillText(text, a.x + a.w / 2, a.y + a.h * 0.45 + s / 12);
}

window.addEventListener("load", function () {
    if (window.Android) nShown = Android.nOnInit();
    layoutMeters();
});
window.addEventListener("resize", layoutMeters);
