/*
 * Holds, as one string constant, the JavaScript run inside each chapter page; the class is only
 * its container. The script installs itself once per page under window.__epub, so injecting it
 * again does nothing. It keeps its state there: the page width and height, the page count, the
 * cached element list and the selection polling timer. The engine calls its functions on window by
 * name; initPage must run first, because it sets the page width E.W that getPageCount, gotoPage
 * and every page lookup divide or multiply by.
 */
package app.reader;

/**
 * The script EpubPageView injects into every chapter page (applyInitScript, runPageScript,
 * postProcessScan, postProcessForSearch). It lays the chapter out in pages (CSS columns, one or two
 * to a page), numbers the elements of the body in document order (their "unique index") and answers
 * the engine's calls. A place in the text is (unique index of an element, character offset in the
 * text of that element).
 *
 * Signals go to the WebViewClients as navigations to "systemevent:..." URLs: pagingEnd?pages=N,
 * link?href=.., selection; clickInfo returns "systemevent:click?x=..&amp;y=..&amp;node=..&amp;src=..".
 * Results, as evaluateJavascript returns them (JSON):
 * getRects -> "left=L&amp;top=T&amp;right=R&amp;bottom=B&amp;end" pieces joined by "###", in CSS pixels of the
 * whole chapter (left includes the page offset); getPageInformation -> pages, first character,
 * length and text of the page joined by "ASDFASDFASDF"; getCaret -> "x,y,width,height,index,offset"
 * of the character at a point (getWordCarets: of the first and last character of the word there);
 * searchText -> one line per hit: index|~|node|~|start|~|end|~|page|~|text; getPageCount,
 * getPageOfElement, getPageOfRange -> numbers.
 */
final class PageScript {
    /**
     * Private so the class has no instances and only provides SOURCE.
     */
    private PageScript() {
    }

    /**
     * Backslashes are doubled because the Java text block reads escapes, so the script sees \n and
     * \S. The unique index is the position in the cached list of body plus all its descendant
     * elements; initPage clears the cache so it is rebuilt after restyling. A (index, offset) pair
     * becomes a DOM point by walking that element's text nodes; an offset past the end falls to
     * the end of the last node. Pages are CSS columns a page step E.W wide, so with w=400 a
     * scrollWidth of 1600 gives 4 pages, and a rect at left 850 with scrollX 0 is on page
     * floor(850/400)=2. Body-text offsets count one "\n" wherever a text node's nearest non-inline
     * ancestor differs from the previous node's.
     */
    static final String SOURCE = """
(function () {
if (window.__epub) return;
var E = window.__epub = {W: 0, H: 0, pages: 1, checking: null, lastSel: ''};
var SEP = 'ASDFASDFASDF';
function signal(s) { window.location.href = 'systemevent:' + s; }
function elements() {
  if (!E.els) { E.els = Array.prototype.slice.call(document.body.getElementsByTagName('*')); E.els.unshift(document.body); }
  return E.els;
}
function indexOfElement(el) { while (el && el.nodeType !== 1) el = el.parentNode; var i = elements().indexOf(el); return i < 0 ? 0 : i; }
function textNodes(root) {
  var out = [], w = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false), n;
  while ((n = w.nextNode())) out.push(n);
  return out;
}
function point(index, offset) {
  var el = elements()[index] || document.body, nodes = textNodes(el), left = offset;
  for (var i = 0; i < nodes.length; i++) {
    var len = nodes[i].nodeValue.length;
    if (left <= len) return {node: nodes[i], offset: left};
    left -= len;
  }
  if (nodes.length) { var last = nodes[nodes.length - 1]; return {node: last, offset: last.nodeValue.length}; }
  return {node: el, offset: 0};
}
function offsetIn(el, node, offset) {
  var nodes = textNodes(el), n = 0;
  for (var i = 0; i < nodes.length; i++) { if (nodes[i] === node) return n + offset; n += nodes[i].nodeValue.length; }
  return n;
}
function range(si, so, ei, eo) {
  var r = document.createRange(), a = point(si, so), b = point(ei, eo);
  r.setStart(a.node, a.offset); r.setEnd(b.node, b.offset);
  return r;
}
function rectsOf(r) {
  var out = [], sx = window.scrollX, sy = window.scrollY, nodes = textNodes(r.commonAncestorContainer.nodeType === 3 ? r.commonAncestorContainer.parentNode : r.commonAncestorContainer);
  for (var i = 0; i < nodes.length; i++) {
    var n = nodes[i]; if (!r.intersectsNode(n)) continue;
    var p = document.createRange();
    p.setStart(n, n === r.startContainer ? r.startOffset : 0);
    p.setEnd(n, n === r.endContainer ? r.endOffset : n.nodeValue.length);
    var cr = p.getClientRects();
    for (var k = 0; k < cr.length; k++) {
      var c = cr[k]; if (c.width === 0) continue;
      out.push('left=' + Math.round(c.left + sx) + '&top=' + Math.round(c.top + sy) + '&right=' + Math.round(c.right + sx) + '&bottom=' + Math.round(c.bottom + sy) + '&end');
    }
  }
  return out.join('###');
}
// what a text node adds to the text of the body: a line break first where it starts another block
// element than the node before (offsets in that text count it)
function blockOf(n) { do n = n.parentNode; while (n !== document.body && getComputedStyle(n).display.indexOf('inline') === 0); return n; }
function leads(nodes) { var out = [], prev = null; for (var i = 0; i < nodes.length; i++) { var b = blockOf(nodes[i]); out.push(prev && b !== prev ? '\\n' : ''); prev = b; } return out; }
function bodyText() { var nodes = textNodes(document.body), sep = leads(nodes), s = ''; for (var i = 0; i < nodes.length; i++) s += sep[i] + nodes[i].nodeValue; return s; }
function textOffsetOf(node, offset) {
  var nodes = textNodes(document.body), n = 0;
  for (var i = 0; i < nodes.length; i++) { if (nodes[i] === node) return n + offset; n += nodes[i].nodeValue.length; }
  return n;
}
function pageOfRect(c) { return Math.max(0, Math.floor((c.left + window.scrollX) / E.W)); }
window.initPage = function (w, h, margin, fontSize, fontName, fontWeight, background, foreground, columns, lineHeight) {
  var cw = columns === 2 ? (w - 4 * margin) / 2 : w - 2 * margin;
  E.W = w; E.H = h; E.els = null;
  var st = document.getElementById('__epubStyle');
  if (!st) { st = document.createElement('style'); st.id = '__epubStyle'; document.head.appendChild(st); }
  // one or two columns per page: the content box is a page wide, a page step is w
  var css = 'html{box-sizing:content-box !important;height:' + (h - 2 * margin) + 'px !important;width:' + (w - 2 * margin) + 'px !important;'
    + 'margin:0 !important;padding:' + margin + 'px !important;overflow:hidden !important;'
    + 'column-width:' + cw + 'px !important;column-gap:' + (2 * margin) + 'px !important;column-fill:auto !important;}'
    + 'body{margin:0 !important;padding:0 !important;}'
    + 'img,svg,video{max-width:' + cw + 'px !important;max-height:' + (h - 2 * margin) + 'px !important;object-fit:contain;}'
    + '.__epubMark{background-color:rgba(255,220,0,0.45) !important;}';
  if (fontSize > 0) css += 'body,p,div,span,li,td{font-size:' + fontSize + 'px !important;}';
  if (fontName) css += 'body,p,div,span,li,td{font-family:"' + fontName + '" !important;}';
  if (fontWeight > 0) css += 'body,p,div,span,li,td{font-weight:' + fontWeight + ' !important;}';
  if (lineHeight > 0) css += 'body,p,div,span,li,td{line-height:' + lineHeight + '% !important;}';
  if (background) css += 'html,body{background-color:' + background + ' !important;}';
  if (foreground) css += 'body,p,div,span,li,td,h1,h2,h3,h4,h5,h6{color:' + foreground + ' !important;}';
  st.textContent = css;
  setTimeout(function () { E.pages = getPageCount(); signal('pagingEnd?pages=' + E.pages); }, 50);
  return E.pages;
};
window.getPageCount = function () { return Math.max(1, Math.round(document.documentElement.scrollWidth / E.W)); };
window.gotoPage = function (i) { window.scrollTo(i * E.W, 0); return i; };
window.setBackground = function (color) { document.documentElement.style.backgroundColor = color; document.body.style.backgroundColor = color; return 1; };
window.getPageInformation = function (page) {
  var nodes = textNodes(document.body), sep = leads(nodes), n = 0, first = -1, text = '', left = page * E.W, right = left + E.W;
  for (var i = 0; i < nodes.length; i++) {
    var t = nodes[i], r = document.createRange(); r.selectNodeContents(t); n += sep[i].length;
    var c = r.getBoundingClientRect(), x = c.left + window.scrollX;
    if (c.width > 0 && x + c.width > left && x < right) { if (first < 0) first = n; else text += sep[i]; text += t.nodeValue; }
    n += t.nodeValue.length;
  }
  if (first < 0) first = 0;
  return getPageCount() + SEP + first + SEP + text.length + SEP + text.substring(0, 200);
};
window.getRects = function (si, so, ei, eo) { return rectsOf(range(si, so, ei, eo)); };
window.getTextByUniqueIndexes = function (si, so, ei, eo) { return range(si, so, ei, eo).toString(); };
window.getPageOfRange = function (si, so, ei, eo) { var cr = range(si, so, ei, eo).getClientRects(); return cr.length ? pageOfRect(cr[0]) : -1; };
window.getPageOfElement = function (id) {
  var el = document.getElementById(id); if (!el) return 0;
  var cr = el.getClientRects(); return cr.length ? pageOfRect(cr[0]) : 0;
};
window.getNodeName = function (x, y) { var el = document.elementFromPoint(x, y); return el ? el.nodeName : ''; };
window.getCaret = function (x, y) {
  var r = document.caretRangeFromPoint(x, y); if (!r || r.startContainer.nodeType !== 3) return '';
  var n = r.startContainer, o = r.startOffset, p = document.createRange();
  p.setStart(n, o); p.setEnd(n, Math.min(o + 1, n.nodeValue.length));
  var c = p.getBoundingClientRect(), el = n.parentNode;
  return Math.round(c.left) + ',' + Math.round(c.top + c.height / 2) + ',' + Math.round(c.width) + ',' + Math.round(c.height) + ',' + indexOfElement(el) + ',' + offsetIn(el, n, o);
};
window.getWordCarets = function (x, y) {
  var r = document.caretRangeFromPoint(x, y); if (!r || r.startContainer.nodeType !== 3) return '';
  var n = r.startContainer, v = n.nodeValue, a = r.startOffset, b = r.startOffset;
  while (a > 0 && /\\S/.test(v.charAt(a - 1))) a--;
  while (b < v.length && /\\S/.test(v.charAt(b))) b++;
  if (b <= a) return '';
  var el = n.parentNode;
  function caret(o) {
    var p = document.createRange(); p.setStart(n, o); p.setEnd(n, o + 1);
    var c = p.getBoundingClientRect();
    return Math.round(c.left) + ',' + Math.round(c.top + c.height / 2) + ',' + Math.round(c.width) + ',' + Math.round(c.height) + ',' + indexOfElement(el) + ',' + offsetIn(el, n, o);
  }
  return caret(a) + ';' + caret(b - 1);
};
window.clickInfo = function (x, y) {
  var el = document.elementFromPoint(x, y), a = el;
  while (a && a.nodeName !== 'A') a = a.parentNode;
  if (a) return 'systemevent:click?x=' + x + '&y=' + y + '&node=A&src=' + encodeURIComponent(a.href || '');
  var node = el ? el.nodeName : '', src = el ? (el.currentSrc || el.src || el.getAttribute('href') || '') : '';
  return 'systemevent:click?x=' + x + '&y=' + y + '&node=' + node + '&src=' + encodeURIComponent(src);
};
window.getBodyText = function () { return bodyText(); };
window.getSelectionInfo = function () {
  var s = window.getSelection(); if (!s || s.rangeCount === 0 || s.isCollapsed) return '';
  var r = s.getRangeAt(0), a = r.startContainer, b = r.endContainer;
  var ae = a.nodeType === 3 ? a.parentNode : a, be = b.nodeType === 3 ? b.parentNode : b;
  var c = r.getBoundingClientRect();
  return JSON.stringify({startIndex: indexOfElement(ae), startOffset: a.nodeType === 3 ? offsetIn(ae, a, r.startOffset) : 0,
    endIndex: indexOfElement(be), endOffset: b.nodeType === 3 ? offsetIn(be, b, r.endOffset) : 0, text: s.toString(),
    x: Math.round(c.left), y: Math.round(c.top)});
};
window.startCheckSelection = function () {
  if (E.checking) return 1;
  E.checking = setInterval(function () {
    var s = window.getSelection(), t = s ? s.toString() : '';
    if (t && t !== E.lastSel) { E.lastSel = t; signal('selection'); }
    if (!t) E.lastSel = '';
  }, 400);
  return 1;
};
window.stopCheckSelection = function () { if (E.checking) clearInterval(E.checking); E.checking = null; E.lastSel = ''; return 1; };
window.clearSelection = function () { var s = window.getSelection(); if (s) s.removeAllRanges(); E.lastSel = ''; return 1; };
window.stopPage = function () { window.stopCheckSelection(); var m = document.querySelectorAll('audio,video'); for (var i = 0; i < m.length; i++) m[i].pause(); return 1; };
window.searchText = function (key) {
  if (!key) return '';
  var nodes = textNodes(document.body), out = [], k = key.toLowerCase();
  for (var i = 0; i < nodes.length; i++) {
    var v = nodes[i].nodeValue, lv = v.toLowerCase(), at = lv.indexOf(k);
    while (at >= 0) {
      var el = nodes[i].parentNode, idx = indexOfElement(el), so = offsetIn(el, nodes[i], at), p = document.createRange();
      p.setStart(nodes[i], at); p.setEnd(nodes[i], at + key.length);
      var cr = p.getClientRects(), page = cr.length ? pageOfRect(cr[0]) : 0;
      var around = v.substring(Math.max(0, at - 40), Math.min(v.length, at + key.length + 40)).replace(/[|\\n\\r"\\\\]/g, ' ');
      out.push(idx + '|~|' + el.nodeName + '|~|' + so + '|~|' + (so + key.length) + '|~|' + page + '|~|' + around);
      at = lv.indexOf(k, at + k.length);
    }
  }
  return out.join('\\n');
};
window.getRectsOfText = function (start, end) {
  var nodes = textNodes(document.body), sep = leads(nodes), n = 0, r = document.createRange(), started = false;
  for (var i = 0; i < nodes.length; i++) {
    var len = nodes[i].nodeValue.length; n += sep[i].length;
    if (!started && start <= n + len) { r.setStart(nodes[i], start - n); started = true; }
    if (started && end <= n + len) { r.setEnd(nodes[i], end - n); return rectsOf(r); }
    n += len;
  }
  return '';
};
window.getPageOfText = function (start) {
  var nodes = textNodes(document.body), sep = leads(nodes), n = 0;
  for (var i = 0; i < nodes.length; i++) {
    var len = nodes[i].nodeValue.length; n += sep[i].length;
    if (start < n + len) { var p = document.createRange(); p.setStart(nodes[i], start - n); p.setEnd(nodes[i], Math.min(len, start - n + 1)); var cr = p.getClientRects(); return cr.length ? pageOfRect(cr[0]) : 0; }
    n += len;
  }
  return 0;
};
window.markElement = function (id) {
  var old = document.querySelectorAll('.__epubMark'); for (var i = 0; i < old.length; i++) old[i].classList.remove('__epubMark');
  if (!id) return -1;
  var el = document.getElementById(id); if (!el) return -1;
  el.classList.add('__epubMark');
  var cr = el.getClientRects(); return cr.length ? pageOfRect(cr[0]) : 0;
};
document.addEventListener('click', function (e) {
  var a = e.target; while (a && a.nodeName !== 'A') a = a.parentNode;
  if (a && a.href) { e.preventDefault(); signal('link?href=' + encodeURIComponent(a.href)); }
}, true);
})();
""";
}
