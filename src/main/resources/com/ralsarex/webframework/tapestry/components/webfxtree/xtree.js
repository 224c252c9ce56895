/* The tree objects that WebfxTree's script builds: new WebFXTree(text) is written with
   document.write(tree), new WebFXTreeItem(text, action) is added to its parent with add(item),
   also after the parent was written, and expandAll() opens a node and everything below it.
   A click on a node's sign or text opens or closes it. */

var webFXTreeHandler = { idCounter: 0, all: {} };

function webFXTreeEscape(s) {
	return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}

function WebFXTreeItem(text, action) {
	this.id = "webfx-tree-object-" + webFXTreeHandler.idCounter++;
	this.text = text;
	this.action = (action == null || action == "" || action == "null") ? null : action;
	this.childNodes = [];
	this.open = false;
	webFXTreeHandler.all[this.id] = this;
}

WebFXTreeItem.prototype.sign = function () {
	return this.childNodes.length == 0 ? "&nbsp;" : this.open ? "-" : "+";
};

WebFXTreeItem.prototype.toString = function () {
	var children = "";
	for (var i = 0; i < this.childNodes.length; i++)
		children += this.childNodes[i].toString();
	var toggle = " onclick=\"webFXTreeToggle('" + this.id + "')\"";
	return "<div id=\"" + this.id + "\" class=\"webfx-tree-item\">"
		+ "<span id=\"" + this.id + "-sign\" class=\"webfx-tree-sign\"" + toggle + ">" + this.sign() + "</span>"
		+ "<a href=\"" + webFXTreeEscape(this.action || "javascript:void(0)") + "\"" + toggle + ">"
		+ webFXTreeEscape(this.text) + "</a>"
		+ "<div id=\"" + this.id + "-cont\" class=\"webfx-tree-container\" style=\"display:"
		+ (this.open ? "block" : "none") + "\">" + children + "</div></div>";
};

/* Shows the node's sign and children as its open flag says, when the node is on the page. */
WebFXTreeItem.prototype.update = function () {
	var sign = document.getElementById(this.id + "-sign");
	if (sign == null) return;
	sign.innerHTML = this.sign();
	document.getElementById(this.id + "-cont").style.display = this.open ? "block" : "none";
};

WebFXTreeItem.prototype.add = function (node) {
	node.parentNode = this;
	this.childNodes.push(node);
	var cont = document.getElementById(this.id + "-cont");
	if (cont != null) {
		cont.insertAdjacentHTML("beforeend", node.toString());
		this.update();
	}
	return node;
};

WebFXTreeItem.prototype.expandAll = function () {
	for (var i = 0; i < this.childNodes.length; i++)
		this.childNodes[i].expandAll();
	if (this.childNodes.length > 0) {
		this.open = true;
		this.update();
	}
};

function WebFXTree(text) {
	WebFXTreeItem.call(this, text, null);
	this.open = true;
}

WebFXTree.prototype = Object.create(WebFXTreeItem.prototype);

function webFXTreeToggle(id) {
	var node = webFXTreeHandler.all[id];
	if (node.childNodes.length == 0) return;
	node.open = !node.open;
	node.update();
}
