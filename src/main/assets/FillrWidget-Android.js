/*
 * Form widget injected into shop pages by the autofill SDK (com.quatalor).
 * The native side calls PopWidgetInterface.setViewId / setupEvents / version / startMonitor /
 * getFields / checkFields / addCookie / showPrompt; the widget answers through the Java object the
 * SDK adds with addJavascriptInterface (JSNativeInterface: setFields, setWidgetVersion,
 * checkFields, fieldFocussed, fieldBlurred, formMutation, ...). That object is found by its
 * methods, whatever name it was added under.
 */
(function (window) {
  if (window.PopWidgetInterface) { return; }
  var VERSION = '1.0.0';
  var viewId = null;
  var cookies = [];
  var observer = null;

  function bridge() {
    for (var key in window) {
      try {
        var o = window[key];
        if (o && typeof o.setFields === 'function' && typeof o.setWidgetVersion === 'function') { return o; }
      } catch (e) { /* cross-origin or getter errors */ }
    }
    return null;
  }

  function fieldId(el, i) { return el.id || el.name || ('field_' + i); }

  function inputs() {
    var list = document.querySelectorAll('input, select, textarea');
    var out = [];
    for (var i = 0; i < list.length; i++) {
      var el = list[i];
      var type = (el.type || '').toLowerCase();
      if (type === 'hidden' || type === 'submit' || type === 'button' || type === 'password') { continue; }
      out.push({ el: el, id: fieldId(el, i) });
    }
    return out;
  }

  // a field's "param" names the kind of value it wants; unknown fields are "ignore"
  function param(el) {
    var hint = ((el.getAttribute('autocomplete') || '') + ' ' + (el.name || '') + ' ' + (el.id || '') + ' ' + (el.type || '')).toLowerCase();
    var rules = [['email', 'email'], ['given-name', 'first_name'], ['first', 'first_name'], ['family-name', 'last_name'],
                 ['last', 'last_name'], ['tel', 'phone'], ['phone', 'phone'], ['postal', 'postcode'], ['zip', 'postcode'],
                 ['address-line1', 'address_line1'], ['address', 'address_line1'], ['city', 'city'], ['state', 'state'],
                 ['country', 'country'], ['cc-number', 'card_number'], ['card', 'card_number'], ['cvc', 'card_cvv'],
                 ['cvv', 'card_cvv'], ['exp', 'card_expiry']];
    for (var i = 0; i < rules.length; i++) { if (hint.indexOf(rules[i][0]) >= 0) { return rules[i][1]; } }
    return 'ignore';
  }

  function describe(options) {
    var fields = inputs().map(function (f) { return { id: f.id, param: param(f.el) }; });
    var result = { view_id: viewId, url: location.href, fields: fields };
    if (options) { result.options = String(options); }
    return JSON.stringify(result);
  }

  function find(id) {
    var all = inputs();
    for (var i = 0; i < all.length; i++) { if (all[i].id === id) { return all[i].el; } }
    return null;
  }

  var PopWidgetInterface = {
    setViewId: function (id) { viewId = String(id); },
    version: function () { var b = bridge(); if (b) { b.setWidgetVersion(VERSION); } return VERSION; },
    setupEvents: function (win) {
      var doc = (win || window).document;
      doc.addEventListener('focusin', function (e) {
        var b = bridge(); var t = e.target;
        if (b && t && /^(INPUT|SELECT|TEXTAREA)$/.test(t.tagName)) { b.fieldFocussed(location.href, t.id || t.name || ''); }
      }, true);
      doc.addEventListener('focusout', function (e) {
        var b = bridge(); var t = e.target;
        if (b && t && /^(INPUT|SELECT|TEXTAREA)$/.test(t.tagName)) { b.fieldBlurred(t.id || t.name || ''); }
      }, true);
    },
    startMonitor: function () {
      if (observer || !window.MutationObserver) { return; }
      observer = new MutationObserver(function () {
        var b = bridge(); if (b) { b.formMutation(JSON.stringify({ view_id: viewId, url: location.href })); }
      });
      observer.observe(document.documentElement, { childList: true, subtree: true });
    },
    getFields: function (options) { var b = bridge(); var json = describe(options); if (b) { b.setFields(json); } return json; },
    checkFields: function () { var b = bridge(); var json = describe(); if (b) { b.checkFields(json); } return json; },
    // values: JSON object {fieldId: value}; fills the fields and reports how many were set
    fill: function (values) {
      var data = typeof values === 'string' ? JSON.parse(values) : (values || {});
      var filled = 0;
      for (var id in data) {
        var el = find(id);
        if (el) {
          el.value = data[id];
          el.dispatchEvent(new Event('input', { bubbles: true }));
          el.dispatchEvent(new Event('change', { bubbles: true }));
          filled++;
        }
      }
      var b = bridge(); var res = JSON.stringify({ view_id: viewId, filled: filled });
      if (b) { b.setFillResult(res); }
      return res;
    },
    addCookie: function (cookie) { cookies.push(cookie); },
    showPrompt: function () { return PopWidgetInterface.getFields(); }
  };
  window.PopWidgetInterface = PopWidgetInterface;
})(window);
