// The home pages' functions that the app calls with loadUrl("javascript:...").

// The user's right codes: an entry whose code is not among them is hidden, and a group left
// with no entry is hidden with its title. The test is the app's own: the code is found in the text.
function SetUserRight(codes) {
    var groups = document.querySelectorAll('.group');
    for (var g = 0; g < groups.length; g++) {
        var buttons = groups[g].querySelectorAll('button');
        var shown = 0;
        for (var i = 0; i < buttons.length; i++) {
            var allowed = codes.indexOf(buttons[i].getAttribute('data-right')) >= 0;
            buttons[i].style.display = allowed ? '' : 'none';
            if (allowed) shown++;
        }
        groups[g].style.display = shown > 0 ? '' : 'none';
        groups[g].previousElementSibling.style.display = shown > 0 ? '' : 'none';
    }
}

// The newest alarm of the user's region: grade 1 (red) to 4 (blue).
function ActiveNewAlarm(grade, regionName) {
    var names = ['', '红色', '橙色', '黄色', '蓝色'];
    var box = document.getElementById('alarm');
    box.className = 'alarm grade' + grade;
    box.textContent = regionName + '当前有' + (names[grade] || '') + '地质灾害预警';
    box.style.display = 'block';
}

// The position the app found, as "longitude;latitude".
function locatePlace(lola) {
}

// Edge swipes on the page scroll it.
function upSlider() { window.scrollBy(0, -window.innerHeight / 2); }
function downSlider() { window.scrollBy(0, window.innerHeight / 2); }
function leftSlider() { }
function rightSlider() { }
