// H5 entry script of the backend stand-in: shows which route the page was opened with.
document.getElementById('app').textContent = '爱客 H5 ' + (location.hash || '#/');
