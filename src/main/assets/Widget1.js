/*
 * Cart widget injected by the autofill SDK (com.quatalor) when cart scraping is on.
 * It reads what a page says about the order: title, url, and any visible total.
 */
(function (window) {
  if (window.FillrCartScraper) { return; }
  function total() {
    var el = document.querySelector('[class*="total"], [id*="total"]');
    var m = el ? /([0-9]+(?:[.,][0-9]{2})?)/.exec(el.textContent || '') : null;
    return m ? m[1].replace(',', '.') : null;
  }
  window.FillrCartScraper = {
    extract: function () {
      return JSON.stringify({ url: location.href, title: document.title, total: total() });
    }
  };
})(window);
