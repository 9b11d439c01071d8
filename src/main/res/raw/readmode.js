// Read mode: pure_readmode(image) replaces the page with its main text (the block holding the
// most paragraph text) under the page title. image "true" keeps the article's pictures; any
// other value leaves them out.
function pure_readmode(image) {
    var best = null;
    var bestLength = 0;
    var blocks = document.querySelectorAll('article, main, section, div, td');
    for (var i = 0; i < blocks.length; i++) {
        var length = 0;
        var children = blocks[i].children;
        for (var j = 0; j < children.length; j++) {
            if (children[j].tagName === 'P') {
                length += children[j].textContent.length;
            }
        }
        if (length > bestLength) {
            bestLength = length;
            best = blocks[i];
        }
    }
    var content = (best || document.body).cloneNode(true);
    var unwanted = content.querySelectorAll(image === 'true'
        ? 'script, style, iframe, form, nav, aside'
        : 'script, style, iframe, form, nav, aside, img, picture');
    for (var k = 0; k < unwanted.length; k++) {
        unwanted[k].parentNode.removeChild(unwanted[k]);
    }
    var title = document.createElement('h1');
    title.textContent = document.title;
    var page = document.createElement('div');
    page.id = 'pure_readmode';
    page.style.cssText = 'max-width: 40em; margin: 0 auto; padding: 1em; font-size: 1.1em; line-height: 1.6;';
    page.appendChild(title);
    page.appendChild(content);
    document.body.innerHTML = '';
    document.body.appendChild(page);
    window.scrollTo(0, 0);
}
