/* The functions that the markup of the Tree component calls. */

var treeFocusText = null;

function treeSibling(el, next) {
	do {
		el = next ? el.nextSibling : el.previousSibling;
	} while (el != null && el.nodeType != 1);
	return el;
}

function treeChild(el, tag) {
	for (var c = el.firstChild; c != null; c = c.nextSibling)
		if (c.nodeType == 1 && c.tagName == tag) return c;
	return null;
}

function treeParent(el, tag, className) {
	while (el != null && !(el.tagName == tag && (className == null || el.className == className)))
		el = el.parentNode;
	return el;
}

function treeCheckAll(el, checked) {
	var inputs = el.getElementsByTagName("input");
	for (var i = 0; i < inputs.length; i++)
		if (inputs[i].type == "checkbox") inputs[i].checked = checked;
}

function treeFocus(a) {
	if (treeFocusText != null) treeFocusText.className = "text";
	treeFocusText = a.parentNode;
	treeFocusText.className = "text focus";
}

/* Opens or closes a root: the body div follows the root's name div. */
function treeRootClick(span) {
	var body = treeSibling(span.parentNode, true);
	var open = body.style.display == "none";
	body.style.display = open ? "" : "none";
	span.className = open ? "unfold" : "fold";
}

/* Opens or closes a folder: the ul inside its li. */
function treeNodeClick(span) {
	var li = span.parentNode;
	var ul = treeChild(li, "UL");
	var open = ul.style.display == "none";
	ul.style.display = open ? "" : "none";
	li.className = open ? "unfold" : "fold";
}

/* Marks the clicked text; the node's own script runs after it. */
function treeTextClick() {
	var e = window.event;
	var a = e ? treeParent(e.target || e.srcElement, "A") : null;
	if (a != null) treeFocus(a);
}

/* Shows or hides the search box that stands before the root's name div. */
function treeSearchClick(a) {
	var search = treeSibling(a.parentNode, false);
	var show = search.style.display == "none";
	search.style.display = show ? "" : "none";
	a.className = show ? "searchSwitchOn" : "searchSwitchOff";
}

/* Finds the next node whose name holds the text, opens the folders above it and marks it. */
function treeNodeSearch(button) {
	var search = button.parentNode;
	var text = treeChild(search, "INPUT").value;
	var name = treeSibling(search, true);
	var body = treeSibling(name, true);
	var nodes = body.getElementsByTagName("a");
	var start = 0;
	for (var i = 0; i < nodes.length; i++)
		if (nodes[i].parentNode == treeFocusText) start = i + 1;
	for (var n = 0; n < nodes.length; n++) {
		var a = nodes[(start + n) % nodes.length];
		if (text == "" || (a.textContent || a.innerText).indexOf(text) == -1) continue;
		for (var el = a.parentNode; el != body; el = el.parentNode) {
			if (el.tagName == "UL") el.style.display = "";
			if (el.tagName == "LI" && el.className == "fold") el.className = "unfold";
		}
		body.style.display = "";
		treeChild(name, "SPAN").className = "unfold";
		treeFocus(a);
		if (a.scrollIntoView) a.scrollIntoView(false);
		break;
	}
	return false;
}

/* The root's checkbox checks or clears every checkbox below it. */
function treeRootCheckboxClick(checkbox) {
	var name = treeParent(checkbox, "DIV", "name");
	treeCheckAll(treeSibling(name, true), checkbox.checked);
}

/* A node's checkbox checks or clears the checkboxes of the nodes under it. */
function treeNodeCheckboxClick(checkbox) {
	treeCheckAll(treeParent(checkbox, "LI"), checkbox.checked);
}
