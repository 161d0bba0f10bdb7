/*
 * Cart widget injected by the autofill SDK (com.quatalor) when cart scraping is on.
 * It reads the cart rows a page shows (schema.org Product items, or elements whose class names a
 * cart or line item): each row's name, unit price, quantity and line total, prices in cents, and
 * reports {page_url, currency, product_list} through the page bridge
 * FillrCartInformationExtraction.setCartInformation(json). A page without cart rows reports nothing.
 */
(function (window) {
  if (!window.FillrCartScraper) {
    var ROWS = '[itemtype*="schema.org/Product"], [class*="cart-item"], [class*="cart_item"], [class*="line-item"]';
    var text = function (el) {
      return el ? (el.getAttribute('content') || el.value || el.textContent || '').trim() : '';
    };
    // "$1,299.95" gives 129995; a separator before one or two last digits is the decimal point
    var cents = function (value) {
      var m = /[0-9][0-9.,]*/.exec(value);
      if (!m) { return undefined; }
      var s = m[0].replace(/[.,]$/, '');
      var dec = /[.,]([0-9]{1,2})$/.exec(s);
      var whole = (dec ? s.slice(0, dec.index) : s).replace(/[.,]/g, '');
      return parseInt(whole || '0', 10) * 100 + (dec ? parseInt((dec[1] + '0').slice(0, 2), 10) : 0);
    };
    var product = function (row) {
      var name = text(row.querySelector('[itemprop="name"], [class*="name"], [class*="title"], a'));
      var price = cents(text(row.querySelector('[itemprop="price"], [class*="price"]:not([class*="total"])')));
      var qty = parseInt(text(row.querySelector('input[name*="qty"], input[name*="quantity"], [class*="qty"], [class*="quantity"]')), 10);
      var quantity = isNaN(qty) ? 1 : qty;
      var total = cents(text(row.querySelector('[class*="total"]')));
      if (total === undefined && price !== undefined) { total = price * quantity; }
      return { name: name || null, item_price: price, line_total: total, quantity: quantity };
    };
    window.FillrCartScraper = {
      // the cart in the bridge's form, or null when the page shows no cart rows
      extract: function () {
        var rows = document.querySelectorAll(ROWS);
        var list = [];
        for (var i = 0; i < rows.length; i++) {
          // a list of rows that itself matches (class "cart-items") is not a row
          if (rows[i].querySelector(ROWS)) { continue; }
          var p = product(rows[i]);
          if (p.name || p.item_price !== undefined) { list.push(p); }
        }
        if (!list.length) { return null; }
        var currency = text(document.querySelector('[itemprop="priceCurrency"], meta[property$="price:currency"]'));
        return { page_url: location.href, currency: currency || undefined, product_list: list };
      },
      report: function () {
        var bridge = window.FillrCartInformationExtraction;
        var cart = window.FillrCartScraper.extract();
        if (cart && bridge && typeof bridge.setCartInformation === 'function') {
          bridge.setCartInformation(JSON.stringify(cart));
        }
      }
    };
  }
  window.FillrCartScraper.report();
})(window);
